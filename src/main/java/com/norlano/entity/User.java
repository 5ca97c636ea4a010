/*
 * Reads the signed-in user from SharedPreferences into a snapshot object and writes server reply
 * fields back to them. getUserFromCache builds the snapshot; saveUserInfo and clearUserInfo change
 * only the stored prefs, through the key arrays, so a caller reloads with getUserFromCache to see
 * the change.
 */
package com.norlano.entity;

import android.content.SharedPreferences;

import com.norlano.network.JsonObject;

/**
 * The signed-in user, kept in the default SharedPreferences under the same keys the server
 * replies use (user_id, token, nick_name ...). An empty user_id means nobody is signed in.
 */
public class User {

    /**
     * Shared by saveUserInfo and clearUserInfo, so a new stored field must go into one of these
     * arrays and also be read in getUserFromCache; the arrays split keys by the prefs type they
     * are stored as.
     */
    private static final String[] TEXT_KEYS = {"user_id", "token", "user_tel", "nick_name",
            "avatar", "college", "college_id", "major", "goal_school"};
    private static final String[] INT_KEYS = {"gender", "exam_year"};

    private String userId;
    private String token;
    private String userTel;
    private String nickName;
    private String avatar;
    private String college;
    private String collegeId;
    private String major;
    private String goalSchool;
    /**
     * 0 not set, 1 male, 2 female.
     */
    private int gender;
    /**
     * 0 means not set.
     */
    private int examYear;

    /**
     * Missing keys give "" and 0, so a user that never signed in has an empty id.
     */
    public static User getUserFromCache(SharedPreferences prefs) {
        User user = new User();
        user.userId = prefs.getString("user_id", "");
        user.token = prefs.getString("token", "");
        user.userTel = prefs.getString("user_tel", "");
        user.nickName = prefs.getString("nick_name", "");
        user.avatar = prefs.getString("avatar", "");
        user.college = prefs.getString("college", "");
        user.collegeId = prefs.getString("college_id", "");
        user.major = prefs.getString("major", "");
        user.goalSchool = prefs.getString("goal_school", "");
        // Read with getInt, so these keys must have been stored with putInt, as saveUserInfo does
        // through INT_KEYS; a string stored under them would make getInt throw.
        user.gender = prefs.getInt("gender", 0);
        user.examYear = prefs.getInt("exam_year", 0);
        return user;
    }

    /**
     * Stores the user fields of a login or user/setting reply. Only keys the reply carries are
     * written, so a reply with some of them keeps the others (the token among them). This object
     * is not changed; reload it with getUserFromCache.
     */
    public boolean saveUserInfo(JsonObject json, SharedPreferences.Editor editor) {
        for (String key : TEXT_KEYS) {
            if (json.getJson().has(key)) {
                editor.putString(key, json.getString(key));
            }
        }
        for (String key : INT_KEYS) {
            if (json.getJson().has(key)) {
                editor.putInt(key, json.getInt(key));
            }
        }
        // commit writes synchronously and its result is returned, so false means the prefs were
        // not saved.
        return editor.commit();
    }

    /**
     * Removes every key in both arrays; afterwards getUserFromCache yields an empty user_id and
     * zero gender and exam year, which reads as signed out. Returns the commit result.
     */
    public static boolean clearUserInfo(SharedPreferences.Editor editor) {
        for (String key : TEXT_KEYS) {
            editor.remove(key);
        }
        for (String key : INT_KEYS) {
            editor.remove(key);
        }
        return editor.commit();
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserTel() {
        return userTel;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCollege() {
        return college;
    }

    public String getCollegeId() {
        return collegeId;
    }

    public String getMajor() {
        return major;
    }

    public String getGoalSchool() {
        return goalSchool;
    }

    public int getGender() {
        return gender;
    }

    public int getExamYear() {
        return examYear;
    }
}
