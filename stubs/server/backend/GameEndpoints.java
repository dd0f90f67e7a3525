package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Games: game scores and the high scores (the games' rename is LPEndpoints' /updateUserName).
 * Each user keeps the best score per game and book ("game-book" keys in store "gameScores"); the
 * high scores add those up per game, per book and in total.
 */
public class GameEndpoints {

    public static final int TOP = 10;

    public static void register(Server server) {
        server.on("/submitScore", r -> {
            Server.User user = r.requireUser();
            int gameId = Integer.parseInt(r.param("game_id"));
            int score = Integer.parseInt(r.param("score"));
            if (gameId < 1 || gameId > 3 || score < 0) {
                return new JSONObject().put("status", 404).put("message", "The score was not accepted.##امتیاز پذیرفته نشد.");
            }
            String key = gameId + "-" + r.param("book_id");
            Map<String, Integer> best = scores(user);
            Integer old = best.get(key);
            if (old == null || score > old) {
                best.put(key, score);
            }
            String message = old == null || score > old
                    ? "New high score: " + score + "!##رکورد تازه: " + score + "!"
                    : "Your score: " + score + ". Your best: " + old + "##امتیاز تو: " + score + ". بهترین امتیاز تو: " + old;
            return new JSONObject().put("status", 200).put("message", message);
        });
        server.on("/getAllScore", r -> highScores(r.server, r.requireUser()));
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Integer> scores(Server.User user) {
        return (Map<String, Integer>) user.store.computeIfAbsent("gameScores", k -> new HashMap<String, Integer>());
    }

    /** A user's sum of best scores over the "game-book" keys that match. */
    static int sum(Server.User user, String game, String book) {
        int total = 0;
        for (Map.Entry<String, Integer> entry : scores(user).entrySet()) {
            String[] parts = entry.getKey().split("-", 2);
            if ((game == null || parts[0].equals(game)) && (book == null || parts[1].equals(book))) {
                total += entry.getValue();
            }
        }
        return total;
    }

    /** The best users for the game and book (null: any), in the rows the app reads. */
    static JSONArray ranking(Server server, String game, String book, String scoreField) throws JSONException {
        List<Server.User> ranked = new ArrayList<>();
        for (Server.User user : server.users.values()) {
            if (sum(user, game, book) > 0) {
                ranked.add(user);
            }
        }
        ranked.sort(Comparator.comparingInt((Server.User u) -> -sum(u, game, book)));
        JSONArray rows = new JSONArray();
        for (Server.User user : ranked.subList(0, Math.min(TOP, ranked.size()))) {
            rows.put(new JSONObject().put(scoreField, sum(user, game, book)).put("user_id", user.id).put("user_name", user.name));
        }
        return rows;
    }

    static JSONObject highScores(Server server, Server.User me) throws JSONException {
        TreeSet<String> books = new TreeSet<>();
        TreeSet<String> gameBooks = new TreeSet<>();
        for (Server.User user : server.users.values()) {
            for (String key : scores(user).keySet()) {
                books.add(key.split("-", 2)[1]);
                gameBooks.add(key);
            }
        }
        JSONObject games = new JSONObject();
        for (int game = 1; game <= 3; game++) {
            games.put("" + game, new JSONObject().put("best_game_scores", ranking(server, "" + game, null, "total_score"))
                    .put("user_game_score", sum(me, "" + game, null)));
        }
        JSONObject bookScores = new JSONObject();
        for (String book : books) {
            bookScores.put("-" + book, new JSONObject().put("best_game_scores", ranking(server, null, book, "total_score"))
                    .put("user_game_score", sum(me, null, book)));
        }
        // per game and book: rows "0", "1", ... and the user's own "userScore"
        JSONObject gameBookScores = new JSONObject();
        for (String key : gameBooks) {
            String[] parts = key.split("-", 2);
            JSONArray rows = ranking(server, parts[0], parts[1], "score");
            JSONObject entry = new JSONObject();
            for (int i = 0; i < rows.length(); i++) {
                entry.put("" + i, rows.get(i));
            }
            gameBookScores.put(key, entry.put("userScore", new JSONObject().put("score", sum(me, parts[0], parts[1]))));
        }
        return new JSONObject().put("status", 200)
                .put("user_total_score", new JSONObject().put("total_score", sum(me, null, null)).put("user_id", me.id).put("user_name", me.name))
                .put("total_scores", ranking(server, null, null, "total_score"))
                .put("game_scores", games)
                .put("book_scores", bookScores)
                .put("game_book_scores", gameBookScores);
    }
}
