package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Learn English: the audio of a lesson's listening, reading and lesson items, as one zip. */
public class LearnEnglishEndpoints {

    public static void register(Server server) {
        server.on("/getListeningCategorySoundClip", r -> soundClips(r));
    }

    /**
     * GET /getListeningCategorySoundClip/<category id>?Authorization=<token>: a zip holding
     * listening/<file name> for every audio file of the category and every file its lesson lists,
     * each a short tone of its own pitch; 404 for a category without audio.
     */
    static byte[] soundClips(Server.Request r) throws Exception {
        r.requireUser();
        String categoryId = r.tail("/getListeningCategorySoundClip");
        LinkedHashSet<String> names = new LinkedHashSet<>();
        JSONArray audioFiles = r.server.array("audioFiles");
        for (int i = 0; i < audioFiles.length(); i++) {
            JSONObject audio = audioFiles.getJSONObject(i);
            if (audio.optString("categoryId").equals(categoryId)) {
                names.add(audio.optString("fileName"));
            }
        }
        JSONArray lessons = r.server.array("lessons");
        for (int i = 0; i < lessons.length(); i++) {
            JSONObject lesson = lessons.getJSONObject(i);
            JSONArray files = lesson.optJSONArray("files");
            for (int j = 0; files != null && lesson.optString("categoryId").equals(categoryId) && j < files.length(); j++) {
                names.add(files.getString(j));
            }
        }
        names.remove("");
        names.remove("null");
        if (names.isEmpty()) {
            throw new Server.HttpError(404);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            int hz = 440;
            for (String name : names) {
                zip.putNextEntry(new ZipEntry("listening/" + name));
                zip.write(Server.tone(hz, 1500));
                zip.closeEntry();
                hz += 110;
            }
        }
        return bytes.toByteArray();
    }
}
