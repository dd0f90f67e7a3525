package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** The frame every page shares: Leitner backup and restore, book and package images. */
public class FrameEndpoints {

    public static void register(Server server) {
        server.on("/backupUserWords", r -> {
            Server.User user = r.user();
            if (user == null) {
                return new JSONObject().put("status", 404);
            }
            user.words = new JSONArray(r.param("realmWordList"));
            user.categoryStates = r.param("learnEnglishCategorySave");
            return new JSONObject().put("status", 200);
        });
        server.on("/backupGetUserWords", r -> {
            Server.User user = r.requireUser();
            return new JSONObject().put("status", 200).put("userWords", user.words)
                    .put("learnEnglishCategorySave", user.categoryStates);
        });
        server.on("/packageImages", r -> image(r, r.tail("/packageImages"), "books", "packages"));
    }

    /** A small one-colour image for a file the catalogue names, else 404. */
    static byte[] image(Server.Request r, String file, String... lists) throws Exception {
        for (String list : lists) {
            JSONArray items = r.server.array(list);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (file.equals(item.optString("imageFile"))) {
                    BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
                    for (int p = 0; p < 64; p++) {
                        image.setRGB(p % 8, p / 8, file.hashCode() & 0xffffff);
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    ImageIO.write(image, "png", out);
                    return out.toByteArray();
                }
            }
        }
        throw new Server.HttpError(404);
    }
}
