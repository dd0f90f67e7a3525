package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/** The frame every page shares: backing up and restoring the user's Leitner words. */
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
    }
}
