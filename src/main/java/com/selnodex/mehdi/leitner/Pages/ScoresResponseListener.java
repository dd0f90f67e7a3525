/*
 * Parses the getHighScores JSON into the activity's maps and then builds the tabs.
 * user_total_score and total_scores go under key "0". game_scores, book_scores and
 * game_book_scores each go under their own JSON keys. The user's per-key entries are built with
 * user id 1 and BaseActivity.pendingUserName rather than server values. A status other than 200 or
 * any JSON error shows an error dialog instead.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.view.View;

import com.mehdi.selnodex.leitner.EnglishResult.R;

import c7.ScoreEntry;

import app.playback.SpinnerSelectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ScoresResponseListener - Handles leaderboard scores response.
 * <p>
 * Parses the high-scores response and prepares data for the leaderboard view.
 */
public final class ScoresResponseListener implements Response.Listener<String> {

    public final HighScoresActivity activity;
    public final String requestType;

    public ScoresResponseListener(HighScoresActivity activity, String requestType) {
        this.activity = activity;
        this.requestType = requestType;
    }

    @Override
    public final void onResponse(String response) {
        // Other request types are ignored and leave the progress bar visible.
        if (this.requestType.equals("getHighScores")) {
            activity.progressBar.setVisibility(View.INVISIBLE);
            // An empty body hides the progress bar but builds no tabs and shows no dialog.
            if (!response.equals("")) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    if (jsonResponse.getInt("status") == 200) {
                        // Fresh maps for each reply. If a JSONException occurs later, they stay
                        // partly filled and setupTabs is not called.
                        activity.scoresByKey = new HashMap<>();
                        activity.userScoresByKey = new HashMap<>();

                        // All Users
                        JSONObject userTotalScore = jsonResponse.getJSONObject("user_total_score");
                        ScoreEntry userScore = new ScoreEntry(userTotalScore.getInt("total_score"),
                                userTotalScore.getInt("user_id"),
                                userTotalScore.getString("user_name"));
                        activity.userScoresByKey.put("0", userScore);
                        JSONArray jsonArray = jsonResponse.getJSONArray("total_scores");
                        List<ScoreEntry> leagueList = new ArrayList<>();
                        // Key "0" is stored only when the array is non-empty, so an empty ranking
                        // leaves scoresByKey.get("0") null.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                                int userId = jsonObj.getInt("user_id");
                                String name = jsonObj.getString("user_name");
                                // userNames collects id-to-name pairs across replies and is never
                                // reset here.
                                activity.userNames.put(userId, name);
                                ScoreEntry score = new ScoreEntry(jsonObj.getInt("total_score"),
                                        jsonObj.getInt("user_id"),
                                        jsonObj.getString("user_name"));
                                leagueList.add(score);
                            }
                            activity.scoresByKey.put("0", leagueList);
                        }

                        // Game Ids
                        JSONObject jsonObjGamesScore = jsonResponse.getJSONObject("game_scores");
                        for (Iterator iterator = jsonObjGamesScore.keys(); iterator.hasNext(); ) {
                            String id = (String) iterator.next();
                            activity.scoreKeys.add(id);

                            JSONObject jsonObj = jsonObjGamesScore.getJSONObject(id);
                            JSONArray jsonArrayGame = jsonObj.getJSONArray("best_game_scores");
                            List<ScoreEntry> scoresList = new ArrayList<>();
                            for (int i = 0; i < jsonArrayGame.length(); i++) {
                                JSONObject jsonObjScores = jsonArrayGame.getJSONObject(i);
                                ScoreEntry score = new ScoreEntry(jsonObjScores.getInt("total_score"),
                                        jsonObjScores.getInt("user_id"),
                                        jsonObjScores.getString("user_name"));
                                scoresList.add(score);
                            }
                            activity.scoresByKey.put(id, scoresList);
                            int score = jsonObj.getInt("user_game_score");
                            // userScore is reused for each key; only the score comes from the
                            // server.
                            userScore = new ScoreEntry(score, 1, BaseActivity.pendingUserName);
                            activity.userScoresByKey.put(id, userScore);
                        }

                        // Books Ids
                        JSONObject jsonObjBooksScore = jsonResponse.getJSONObject("book_scores");
                        for (Iterator iterator = jsonObjBooksScore.keys(); iterator.hasNext(); ) {
                            String id = (String) iterator.next();
                            activity.scoreKeys.add(id);

                            JSONObject jsonObj = jsonObjBooksScore.getJSONObject(id);
                            // Book sections use the same field names as game sections,
                            // best_game_scores and user_game_score.
                            JSONArray jsonArrayGame = jsonObj.getJSONArray("best_game_scores");
                            List<ScoreEntry> scoresList = new ArrayList<>();
                            for (int i = 0; i < jsonArrayGame.length(); i++) {
                                JSONObject scoreObj = jsonArrayGame.getJSONObject(i);
                                ScoreEntry score = new ScoreEntry(scoreObj.getInt("total_score"),
                                        scoreObj.getInt("user_id"),
                                        scoreObj.getString("user_name"));
                                scoresList.add(score);
                            }
                            activity.scoresByKey.put(id, scoresList);
                            int score = jsonObj.getInt("user_game_score");
                            userScore = new ScoreEntry(score, 1, BaseActivity.pendingUserName);
                            activity.userScoresByKey.put(id, userScore);
                        }

                        // Book-Games Ids
                        JSONObject jsonObjBookGamesScore = jsonResponse.getJSONObject("game_book_scores");
                        for (Iterator iterator = jsonObjBookGamesScore.keys(); iterator.hasNext(); ) {
                            String id = (String) iterator.next();
                            activity.gameBookKeys.add(id);

                            JSONObject jsonObj = jsonObjBookGamesScore.getJSONObject(id);
                            List<ScoreEntry> scoresList = new ArrayList<>();
                            // The object holds numbered entries plus one "userScore" entry, so
                            // length minus one gives the count. E.g. keys "0", "1", "2" and
                            // "userScore" give length 4, and entries 0 to 2 are read.
                            for (int i = 0; i < jsonObj.length() - 1; i++) {
                                JSONObject scoreObj = jsonObj.getJSONObject("" + i);
                                ScoreEntry score = new ScoreEntry(scoreObj.getInt("score"),
                                        scoreObj.getInt("user_id"),
                                        scoreObj.getString("user_name"));
                                scoresList.add(score);
                            }
                            activity.scoresByKey.put(id, scoresList);
                            // Throws JSONException, and so leads to the error dialog, when
                            // "userScore" is absent.
                            int score = jsonObj.getJSONObject("userScore").getInt("score");
                            userScore = new ScoreEntry(score, 1, BaseActivity.pendingUserName);
                            activity.userScoresByKey.put(id, userScore);
                        }

                        // The spinner listener is attached before the tabs are built, and only
                        // once all maps are filled.
                        synchronized (activity.viewPager) {
                            // set bookSpinner
                            activity.bookSpinner
                                    .setOnItemSelectedListener(new SpinnerSelectionListener(activity));
                            activity.setupTabs();
                        }
                    } else
                        BaseActivity.showErrorDialog(
                                BaseActivity.getLocalizedString(activity, R.string.dialog_login_failed_title),
                                BaseActivity.getLocalizedString(activity, R.string.dialog_something_went_wrong_desc));
                } catch (JSONException e) {
                    // Any missing key or wrong type anywhere in the reply ends here.
                    BaseActivity.showErrorDialog(
                            BaseActivity.getLocalizedString(activity, R.string.dialog_login_failed_title),
                            BaseActivity.getLocalizedString(activity, R.string.dialog_something_went_wrong_desc));
                    e.printStackTrace();
                }
            }
        }
    }

}
