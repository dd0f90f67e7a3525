/*
 * Shows a licence agreement in the active app language and records in shared preferences whether
 * the user accepted it. onCreate picks the Persian or English HTML, fills in the app name and
 * displays it. It also mirrors the checkbox into the agreed field. onConfirmAgreement reads that
 * field, writes the result under "RefAgreedToLicence", and only moves on to the splash screen on
 * acceptance. onBackClicked discards the current task and returns to language selection.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;

import settings.AppSettings;

import java.util.regex.Matcher;

/**
 * Screen that gates the rest of the app behind licence acceptance. Its only state is the in-memory
 * agreed flag plus the two views looked up in onCreate.
 */
public class LicenceAgreementActivity extends BaseActivity {
    /**
     * Persian licence body as HTML, used only when AppSettings.language equals "fa". Every
     * {APP_NAME} token in it is replaced in onCreate before display, so the token text itself
     * never reaches the screen.
     */
    public String licenceHtmlFa = "<html>\n" +
            "  <body>\n" +
            "    <p>شرایط و قوانین استفاده\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "شرایط مجوز نرم افزار\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "شرایط مجوز نرم‌افزار {APP_NAME} یک توافق نامه بین تولید کنندگان این برنامه که از این پس در این توافق نامه \"{APP_NAME}\" نامیده می شود از یک طرف و مصرف کننده یک نسخه از نرم‌افزار {APP_NAME} است که از این پس در این توافق نامه \"مشتری\" نامیده می شود می باشد که از زمان تهیه نرم‌افزار تا زمان پایان استفاده از آن توسط مشتری فی مابین طرفین منعقد خواهد بود. خواهشمندیم که آن را تا انتها و با دقت مطالعه فرمایید.\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "همچنین این موضوع بر روی تمامی خدمات ارائه شده ی بعد از خرید توسط تولید کنندگان {APP_NAME} مانند موارد زیر اعمال می شود:\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "•  به روز رسانی ها\n" +
            "      <br/>\n" +
            "•  کامل کننده ها\n" +
            "      <br/>\n" +
            "•  سرویس های اینترنتی\n" +
            "      <br/>\n" +
            "•  سرویس های پشتیبانی\n" +
            "      <br/>\n" +
            "با قبول کردن این توافق نامه، شما کلیه ی شرایط آن را قبول کرده اید. در صورتی که این شرایط را نمی پذیرید، از استفاده نرم افزار {APP_NAME} خودداری فرمایید.\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "حوزه مجوز\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "نرم‌افزار دارای مجوز خاصی است. این توافق‌نامه فقط به مشتری حقوق خاصی برای استفاده از نرم‌افزار می‌دهد، مگر در صورتی که قانون مناسبی، حقوق بیشتری نسبت به این محدودیت‌ها به مشتری بدهد. مشتری فقط می‌تواند از این نرم‌افزار در مواردی که این توافق نامه به طور مشخص تعیین کرده، استفاده کند. در این راستا مشتری باید با هر محدودیت فنی این نرم‌افزار که به وی اجازه می‌دهد در موارد خاصی از آن استفاده کند، موافقت کند.\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "مشتری نباید:\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "•  در حوزه ی رفع محدودیت های فنی نرم افزار کار کند.\n" +
            "      <br/>\n" +
            "•  از روش مهندسی معکوس، از کامپایل خارج کردن و یا جدا کردن نرم افزار، به جز در شرایطی که قانون مناسبی حتی با وجود این محدودیت ها اجازه دهد، استفاده کند.\n" +
            "      <br/>\n" +
            "•  قسمتهای غیر رایگان نرم افزارها را برای دیگران پخش کند تا کپی کنند.\n" +
            "      <br/>\n" +
            "•  قسمتهای غیر رایگان نرم افزارها را اجاره، کرایه و یا قرض دهد.\n" +
            "      <br/>\n" +
            "•  قسمتهای غیر رایگان نرم افزارها یا این توافق نامه را به شخص حقیقی یا حقوقی ثالثی انتقال دهد و یا از نرم افزار برای میزبانی سرویس های نرم افزاری تجاری دیگری استفاده کند.\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "شرایط و قوانین استفاده\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "•  کلیه حقوق مادی و معنوی نرم افزارها و نشان های تجاری آن برای تولید کنندگان نرم افزار {APP_NAME} آقای کوروش صادقی و آقای بهرام نیکزاد محفوظ می باشد. هرگونه استفاده ی غیر مجاز از نام، مطالب و مستندات و منابع نرم افزار بدون مجوز کتبی هر دو تولید کننده، مطابق با قانون جرایم رایانه ای غیر مجاز تلقی می گردد و پیگرد قانونی دارد.\n" +
            "      <br/>\n" +
            "•  مجوز استفاده از نرم‌افزار، تنها برای استفاده‌ی یک مشتری و به نام آن می‌باشد که می‌تواند دارای شخصیت حقیقی یا حقوقی باشد. هر گونه کپی برداری و سعی در نفوذ به داده‌های نرم‌افزار، طبق قانون قانون حمایت از حقوق پدیدآورندگان نرم‌افزارهای رایانه‌ای غیر مجاز تلقی گردیده و علاوه بر پیگرد قانونی شرایط پشتیبانی و خدمات پس از فروش نرم‌افزار را لغو خواهد نمود.\n" +
            "      <br/>\n" +
            "•  وظیفه‌ی حفظ و حراست از نرم‌افزار و قفل‌های آن صرفا بر عهده‌ی مشتری خواهد بود و در صورت کپی‌برداری، استفاده غیر مجاز یا شکستن قفل نسخه‌ی تحت مالکیت مشتری، مشتری را در قبال این امر مسئول است که طبق قانون حمایت از حقوق پدیدآورندگان نرم‌افزارهای رایانه ای غیر مجاز تلقی می‌گردد و پیگرد قانونی خواهد داشت و بعلاوه شرایط پشتیبانی و خدمات پس از فروش نرم‌افزار را نیز لغو خواهد نمود.\n" +
            "      <br/>\n" +
            "•  آرم ها و مارک های تجاری و خدماتی که در نرم‌افزار به نمایش درآمده، علائم تجاری ثبت شده یا ثبت نشده‌ی {APP_NAME} می‌باشند. هیچ جزئی از محتوای نرم‌افزار را نمی‌توان تحت عناوین صدور اجازه یا حق ضمنی و تلویحی یا عدم امکان انکار پس از قبول و غیره جهت استفاده از علائم تجاری استفاده شده در نرم‌افزار، بدون اجازه‌ی کتبی صاحبان علائم، تعبیر یا تفسیر کرد. استفاده‌ی شما از علائم تجاری موجود در نرم‌افزار یا هرگونه محتوای دیگر اکیداً ممنوع است، مگر آنچه در این متن مقرر یا تصریح شده باشد.\n" +
            "      <br/>\n" +
            "•  {APP_NAME} در نرم افزار خود برای انجام ثبت نام و احراز هویت از شماره تلفن همراه مشتری استفاده میکند. {APP_NAME} متعهد میشود شماره تلفن اخذ شده صرفا جهت فعالسازی حساب کاربری مشتری و ارسال پیام های مرتبط با بروز رسانی برنامه خواهد بود.\n" +
            "      <br/>\n" +
            "•  در صورت تغییر تلفن همراه مشتری، طی فرآیند تعبیه شده در نرم افزار در صورت دارا بودن شماره تلفن در زمان ثبت نام مشتری میتواند اطلاعات خود را به راحتی بازیابی نماید. در صورت تغییر شماره تلفن مشتری باید با ارسال درخواست به کانال های تماسی تعبیه شده در برنامه با برنامه نویس آقای بهرام نیکزاد ارتباط برقرار کرده و برای تغییر شماره تلفن پس از احراز هویت اقدام نماید\u202b.\u202c \n" +
            "      <br/>\n" +
            "•  {APP_NAME} بدین وسیله متعهد میشود که اطلاعات مربوط به شماره تماس مشتری نزد توسعه‌دهنده محفوظ است، به هیچ عنوان از آن‌ها سواستفاده نخواهد شد و در اختیار شخص یا سازمان ثالثی قرار نخواهد گرفت. هر گونه سوء استفاده از شماره تلفن مشتری برای دسترسی به اطلاعات برنامه که به علت عدم حفظ صحیح سیم کارت توسط مشتری رخ داده باشد بر عهده مشتری بوده و {APP_NAME} هیچگونه مسئولیتی در این زمینه ندارد.\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "نسخه پشتیبان\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "•  مشتری می تواند از نرم‌افزار نسخه پشتیبان تهیه نماید تا بعد از نصب مجدد نرم‌افزار یا در زمان از دست دادن داده‌ها از آن استفاده کند. مسئولیت مستقیم حفظ و نگهداری اطلاعات موجود در نرم‌افزار ارائه شده که توسط مشتری وارد شده‌اند بر عهده‌ی وی می‌باشد و {APP_NAME} هیچگونه تعهدی در قبال این مقوله ندارد. از آنجاییکه کپی‌های پشتیبان در سیستم‌های مدیریت اطلاعات از اهمیت بالایی برخوردارند، {APP_NAME} در نرم‌افزار خود امکان ذخیره و بازیابی کلی اطلاعات را حتی بر بستر ذخیره سازی روی سرور {APP_NAME} گنجانده است. لذا مشتری باید برنامه‌ای مدون جهت ایجاد پشتیبان از اطلاعات نرم‌افزار داشته باشد. بازیابی اطلاعات در اکثر مواقع برپایه‌ی این فایلهای پشتیبان امکان پذیر است. توجه به چند نکته در تهیه این کپی ها ضروری است:\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "•  مداومت در انجام این کار بصورت روزانه، هفتگی و ماهانه. توجه کنید که در صورت بروز حادثه، میزان خسارت ناشی از حذف و بازیابی اطلاعات، بستگی مستقیم به نحوه و فاصله‌ی زمانی تهیه‌ی فایل پشتیبان دارد.\n" +
            "      <br/>\n" +
            "•  توصیه‌ی اکید {APP_NAME} به تهیه‌ی فایل پشتیبان‌های روزانه و انتقال آنها بر روی سایر بسترهای ذخیره سازی است. با توجه به امکان بروز حوادث و بلایای طبیعی، ضروری است نسخ پشتیبان نرم‌افزار از محل فیزیکی تلفن همراه شما خارج بوده و در محل امن دیگری نگهداری شوند که بدین منظور امکان ذخیره بر بستر سرورهای {APP_NAME} به وجود آمده است.\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "به روز رسانی برنامه\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "•  نرم افزار {APP_NAME} جهت ارتقای سطح کیفی و فنی و افزودن قابلیت های جدید به برنامه قصد در بروز رسانی و ارائه نسخه های جدید دارد. در نتیجه مشتری برای بهره مندی هر چه بهتر از برنامه و استفاده از قابلیت های جدید آن موظف به دانلود نسخه های جدید برنامه خواهد بود و هر گونه نقص و عدم پاسخگویی ایجاد شده به علت استفاده از نسخه های قدیمی برنامه بر عهده مشتری خواهد بود.\n" +
            "      <br/>\n" +
            "•  قانون مرتبط\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "•  جمهوری اسلامی ایران: اگر شما این نرم‌افزار را در ایران دریافت کردید، قانون اساسی جمهوری اسلامی ایران تعیین کننده‌ی شرح این توافق نامه است و به ادعاهای قانون گریزی، بدون در نظر گرفتن تضادهای اصول قانون، رسیدگی می‌کند. هرگونه مشکل ایجاد شده {APP_NAME} و مشتری که ناشی از خرید نرم‌افزار باشد می بایست برای داوری به شورای انتظامی سازمان نظام صنفی استان مازندران ارجاع داده شود.\n" +
            "      <br/>\n" +
            "•  خارج از ایران: در صورتی که شما این نرم‌افزار را در کشور دیگری تهیه کنید، همچنان قوانین کشور جمهوری اسلامی ایران بر آن جاری خواهد بود و شورای انتظامی سازمان نظام صنفی رایانه ای استان مازندران بعنوان داور در رسیدگی شکایات طرفین ذیصلاح خواهد بود.\n" +
            "      <br/>\n" +
            "•  بروزرسانی توافق نامه\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "•  {APP_NAME} می تواند با به روز کردن این توافق نامه در هر زمان بندهای موجود را مورد تجدید نظر قرار دهد یا مواردی را کم یا زیاد کند و موظف است آن را به اطلاع مشتری برساند. مشتری مقید و متعهد به پذیرش تجدید نظرها بوده و لازم است پس از اخذ اطلاع از درج توافق نامه‌ی جدید در سایت، آن را مطالعه نماید تا از شرایط و الزامات جاری و لازم الاجرا در زمان حال مطلع شود.\n" +
            "      <br/>\n" +
            "    </p>\n" +
            "  </body>\n" +
            "</html>";

    /**
     * English licence body, shown for every language value other than "fa". Like the Persian text,
     * it relies on onCreate replacing each {APP_NAME} token before it is rendered.
     */
    public String licenceHtmlEn = "<!DOCTYPE html>\n" +
            "<html>\n" +
            "  <body>\n" +
            "    <p>Software License Terms\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "      License Terms of {APP_NAME} Software is an agreement between the producers of this application, hereinafter named as \"{APP_NAME} \" in this agreement, on the one hand, and the user of a copy of the {APP_NAME} Software, hereinafter named as the \"user\" in this agreement that will be concluded between the parties from the time of the software preparation to the end of use by the user. Please read it thoroughly and accurately.\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "This also applies to all post-purchase services provided by {APP_NAME} producers such as:\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "• Updates\n" +
            "      <br/>\n" +
            "• complements\n" +
            "      <br/>\n" +
            "• Internet services\n" +
            "      <br/>\n" +
            "• Support services\n" +
            "      <br/>\n" +
            "By accepting this agreement, you have accepted all of its terms. If you do not accept these terms, do not use {APP_NAME} software.\n" +
            "      <br/>\n" +
            "License scope\n" +
            "      <br/>\n" +
            "     The software has a specific license. This agreement only grants the user certain rights to use the software unless the appropriate law grants the user more rights to use. The user can only use the software if this agreement determined specifically. In this regard, the user must agree with any technical limitations of the software that allows them to use it on certain occasions.\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "User should not:\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "• Work in the area of software technical limitations.\n" +
            "      <br/>\n" +
            "• Use reverse engineering, compile extraction or removal of software, except where appropriate law permits, despite these restrictions.\n" +
            "      <br/>\n" +
            "• Distribute free pieces of software for others to copy.\n" +
            "      <br/>\n" +
            "• Rent or lend non-free parts of the software.\n" +
            "      <br/>\n" +
            "• Transfer non-free parts of the software or this agreement to the natural or legal third party or use the software to host other commercial software services.\n" +
            "      <br/>\n" +
            "Terms and Conditions of Use\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "• All intellectual property rights of the software and its trademarks are reserved for {APP_NAME} software developers Mr. Kourosh Sadeghi and Mr. Bahram Nikzad. Any unauthorized use of the name, contents, documentation, and resources of the software without the written permission of both developers is considered illegal and is subject to prosecution by cybercrime law.\n" +
            "      <br/>\n" +
            "• The Software License is for the sole use, which may have a natural or legal character. Any copying and attempting to infiltrate software data shall be unauthorized under the law to protect the rights of computer software developers and in addition to prosecuting the software support and after-sales service, conditions will be terminated.\n" +
            "      <br/>\n" +
            "• The responsibility for protecting the software and its locks shall be solely the responsibility of the user and in the event of a copy, unauthorized use or breaking the lock of the copy of the user property the user is responsible that is considered unauthorized and will be subject to legal prosecution. it will also abolish software support and after-sales service.\n" +
            "      <br/>\n" +
            "• The trademarks and service marks displayed on the software are registered or unregistered trademarks of {APP_NAME}. No part of the software content can’t be interpreted under the titles of issuance of permission or implied or impossibility of denial after acceptance etc. to use the trademarks used in the software, without the written permission of the trademark owners. Your use of the trademarks contained in the software or any other content is strictly prohibited, except as provided herein.\n" +
            "      <br/>\n" +
            "• {APP_NAME} uses the user mobile phone number to register and authenticate in its software. {APP_NAME} undertakes that the telephone number obtained will be merely for activating the user account and sending messages related to the program update.\n" +
            "      <br/>\n" +
            "• If the user's mobile phone changes, it can easily retrieve its information during the process of embedded software if it has a phone number at the time of user registration. In case of changing the phone number of the user, he should contact the programmer Mr. Bahram Nikzad by sending a request to the embedded contact channels and proceed to change the phone number after authentication. \n" +
            "      <br/>\n" +
            "• Bright Harbor hereby undertakes that the information related to the customer's contact number is kept with the developer, they will not be misused in any way and will not be given to a third party or organization.\n" +
            "      <br/>\n" +
            "Any misuse of the user phone number to access the application information that occurred due to the user fails to properly maintain the SIM card shall be the user's responsibility and {APP_NAME} has no responsibility for that.\n" +
            "      <br/>\n" +
            "Backup\n" +
            "      <br/>\n" +
            "The user can back up the software to use it after reinstalling the software or in case of data loss. It is the sole responsibility of maintaining the information in the software provided by the user, and {APP_NAME} has no obligation to do so. Because backups are so important in information management systems, {APP_NAME} includes its software for storing and retrieving entire data even on the storage platform on the {APP_NAME} server. Therefore, the user must have a well-developed program to back up the software information. It is often possible to retrieve information based on these backup files. Here are a few things to consider when making these copies:\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "• Keep up to date on a daily, weekly and monthly basis. Note that in the event of an accident, the amount of damage caused by deleting and restoring data depends directly on how and how long the backup is performed.\n" +
            "      <br/>\n" +
            "• {APP_NAME} recommendation is backing up daily backups and transferring them to other storage platforms. Due to the possibility of natural disasters, backup software must be removed from the physical location of your mobile phone and stored in another secure location to allow storage on top of the {APP_NAME} servers.\n" +
            "      <br/>\n" +
            "App updates\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "• {APP_NAME} software aims to upgrade and present new versions to enhance the technical and qualitative levels and add new capabilities to the program. As a result, the user will be required to download new versions of the application for the best use of the application and its new capabilities, and any defects or failures due to the use of older versions of the application will be the responsibility of the user.\n" +
            "      <br/>\n" +
            "Related law\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "• The Islamic Republic of Iran: If you received this software in Iran, the Constitution of the Islamic Republic of Iran specifies the terms of this agreement and addresses claims of lawlessness, irrespective of conflicts of law principles. Any problems caused by the {APP_NAME} and user resulting from software purchases should be referred to the Police Council of Mazandaran Province Trade Union Organization for review.\n" +
            "      <br/>\n" +
            "• Outside Iran: If you provide this software in another country, the laws of the Islamic Republic of Iran will continue to apply, and the Police Council of the Computer Trade Union Organization of Mazandaran Province will be the arbiter of the litigants' complaints.\n" +
            "      <br/>\n" +
            "Update Agreement\n" +
            "      <br/>\n" +
            "{APP_NAME} may revise or amend existing terms at any time by updating this agreement and is required to notify the user. The user is committed to accepting the revisions and must read the new agreement on the site after receiving notice that it is aware of the current terms and conditions applicable at present.\n" +
            "      <br/>\n" +
            "      <br/>\n" +
            "    </p>\n" +
            "  </body>\n" +
            "</html>";
    /**
     * Mirrors the checkbox and starts false, so a user who never touches the checkbox is treated
     * as not agreeing. It is held only in memory; the persisted answer is written by
     * onConfirmAgreement.
     */
    public Boolean agreed = false;
    /**
     * Assigned in onCreate from the inflated layout, so it is null until setContentView has run.
     */
    public Button confirmButton;
    /**
     * Label next to the checkbox; its text is set per language in onCreate rather than taken from
     * resources.
     */
    public TextView acceptText;

    /**
     * Builds the screen in a fixed order: inflate the layout, look up views, choose the language
     * text, fill placeholders, render, then attach the checkbox listener.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any findViewById call, otherwise the view lookups below return null and
        // the setText calls fail.
        setContentView(R.layout.activity_licence_agreement);

        acceptText = findViewById(R.id.txt_accept);
        confirmButton = findViewById(R.id.btn_confirm);

        // Both locals are always assigned by the if/else pairs below, since each pair covers every
        // language value.
        String appName;
        String text;

        // AppSettings.language must already be set when this screen opens, because a null value
        // would throw here. Only the exact string "fa" selects Persian; any other value, including
        // "FA", falls to the English name.
        if (AppSettings.language.equals("fa"))
            appName = "آموزش کلمات کتاب EnglishResult ایلینگو پلاس";
        else
            appName = "Elingo Plus Learn EnglishResult";

        // Substitute the app name for every {APP_NAME} placeholder
        if (AppSettings.language.equals("fa")) {
            // The regex is case-insensitive and allows spaces inside the braces. For example,
            // "{APP_NAME} Software" and "{ app_name } Software" both become "Elingo Plus Learn
            // EnglishResult Software" in English. Matcher.quoteReplacement makes any $ or
            // backslash in appName literal instead of a group reference.
            text = licenceHtmlFa.replaceAll("(?i)\\{\\s*APP_NAME\\s*\\}", Matcher.quoteReplacement(appName));
            // The accept label and the button text are hard-coded per language here, so they
            // switch together with the licence text.
            acceptText.setText("میپذیرم");
            confirmButton.setText("تایید");

        } else {
            // Same substitution as the Persian branch, applied to the English body. replaceAll
            // returns a new string, so licenceHtmlEn keeps its placeholders if onCreate runs
            // again.
            text = licenceHtmlEn.replaceAll("(?i)\\{\\s*APP_NAME\\s*\\}", Matcher.quoteReplacement(appName));
            acceptText.setText("I Accept");
            confirmButton.setText("Confirm");
        }
        // Hides the toolbar inherited from BaseActivity, so this screen has no toolbar navigation.
        // Leaving is possible only through the confirm and back handlers.
        linearToolbar.setVisibility(View.GONE);
        TextView licenceText = findViewById(R.id.txt_licenceAgreement);
        // Hands the filled-in HTML to the shared BaseActivity helper for display. The text passed
        // here is already placeholder-free.
        BaseActivity.applyHtmlText(licenceText, text);

        CheckBox checkBox = findViewById(R.id.checkBox_licenceAgreement);
        // The listener only copies the checked state into agreed. The confirm button is never
        // disabled, so the acceptance check happens when the button is pressed rather than by
        // blocking the click.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking after checking sets agreed back to false, so only the state at the
                // moment of confirmation counts.
                agreed = isChecked;
            }
        });
    }

    /**
     * Has the public void (View) signature required for a layout click binding. Persists the
     * user's answer on every press and navigates only when agreed is true.
     */
    public void onConfirmAgreement(View view) {
        if (!agreed) {
            // The message comes from string resources through BaseActivity.getLocalizedString with
            // the application context G.context, unlike the hard-coded labels set in onCreate.
            Toast.makeText(this, BaseActivity.getLocalizedString(G.context, R.string.toast_licence_agreement_not_agreed), Toast.LENGTH_SHORT).show();
            // Explicitly stores false rather than leaving the key untouched, so a stale true from
            // an earlier run is overwritten when the user confirms without accepting.
            BaseActivity.prefsEditor.putBoolean("RefAgreedToLicence", false);
            // commit writes synchronously and its boolean result is ignored; the method returns
            // right after, leaving the user on this screen.
            BaseActivity.prefsEditor.commit();
            return;
        }
        // Written only after the agreed check passed, so the key is true only when the box was
        // checked at the moment of confirmation.
        BaseActivity.prefsEditor.putBoolean("RefAgreedToLicence", true);
        // Committed synchronously before startActivity, so the stored value is already true by the
        // time the splash screen starts and could read it.
        BaseActivity.prefsEditor.commit();

        // Acceptance always continues to the splash screen, regardless of how this screen was
        // reached.
        Intent intent = new Intent(this, SplashScreenActivity.class);
        startActivity(intent);
        // Removes this screen from the back stack, so pressing back from the splash screen cannot
        // return to the licence.
        finish();
    }

    /**
     * Returns the user to language selection instead of leaving the app. It stores nothing, so any
     * earlier "RefAgreedToLicence" value stays as it was.
     */
    public void onBackClicked(View view) {
        Intent intent = new Intent(this, ChoseLanguageActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK takes effect together with FLAG_ACTIVITY_NEW_TASK: the task is
        // discarded and the language screen starts as its root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Closes this screen as well, so it is not left on the back stack when language selection
        // is not already open in the task.
        finish();
    }
}
