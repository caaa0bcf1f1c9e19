/*
 * Keeps a list of saved accounts, newest first, in one AES-encrypted JSON file on external
 * storage, and separately keeps the last saved session as Gson JSON through Utils. saveSession and
 * deleteUserInfo both rebuild the whole list as {"info": [...]} and overwrite the file.
 * getLocalSession reads it back, decrypting with readFile and parsing with toList. File access
 * depends on storage permission: without it the list methods return null and getLocalLastSession
 * falls back to the Utils copy. The two writing methods are synchronized on the singleton, so
 * their read-modify-write passes do not interleave.
 */
package cn.evtelix.core.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import cn.evtelix.core.entity.Session;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.base.utils.Utils;
import cn.evtelix.gamesdk.base.utils.permission.PermissionManager;
import cn.evtelix.support.JsonUtils;
import cn.evtelix.support.encryption.aes.AesUtils;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件处理.用户信息与对应本地存储操作信息
 **/
public class SessionUtils {
    /**
     * volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile SessionUtils mInstance;
    /**
     * readFile and writeFile use the same key; files written under a different key would not
     * decrypt to JSON, and the saved list would then read as null.
     */
    private static final String AESKEY = "REPLACE_ME_16BYT";

    private SessionUtils() {
    }

    /**
     * 基本的单例方法
     */
    public static SessionUtils getInstance() {
        // The outer check skips the lock once the instance exists; the inner check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (mInstance == null) {
            synchronized (SessionUtils.class) {
                if (mInstance == null) {
                    mInstance = new SessionUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * 保存用户信息
     */
    public synchronized void saveSession(Context context, Session session) {
        // 保存最后一次提交用户信息
        Utils.saveLoginSession(context, new Gson().toJson(session));
        // The Utils copy is written before the permission and null checks, so getLocalLastSession
        // has a fallback even when the file cannot be written.
        boolean isPermission = PermissionManager.getInstance().checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!isPermission) {
            Logger.i("没有读写权限无法保存用户信息");
            return;
        }
        if (session == null) {
            return;
        }
        // Null covers both unreadable storage and a missing, empty or unparseable file, and in
        // each case saving starts from a fresh list.
        ArrayList<Session> sessions = getLocalSession(context);
        if (sessions == null) {
            sessions = new ArrayList<>();
        }

        boolean isExist = false;
        if (sessions.size() > 0) {
            // Matches by username and moves that account to the front as the new object: saving b'
            // into [a, b, c] gives [b', a, c], while an unseen d gives [d, a, b, c]. Breaking
            // right after the remove keeps the loop from walking shifted indices.
            for (int i = 0; i < sessions.size(); i++) {
                Session sess = sessions.get(i);
                if (sess.getUsername().equals(session.getUsername())) {
                    isExist = true;
                    sessions.remove(sess);
                    sessions.add(0, session);
                    break;
                }
            }
            if (!isExist) {
                sessions.add(0, session);
            }
        } else {
            sessions.add(session);
        }

        // The full list is serialized again and the file is overwritten with it, so each save
        // replaces the file's contents rather than appending to them.
        JSONArray jsonArray = new JSONArray();
        JSONObject allObject = new JSONObject();

        for (Session data : sessions) {
            jsonArray.put(data.toJSONObject());
        }

        String userInfoFilePath = FileUtils.getUserInfoFilePath(context);

        try {
            allObject.put("info", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 本地记录用户数据.
        writeFile(allObject.toString(), userInfoFilePath);

    }

    /**
     * 获取最后登录的用户信息
     */
    public Session getLocalLastSession(Context context) {
        // Without read permission, the session comes from the Gson copy that saveSession stores
        // through Utils, and is null if none was stored.
        boolean isPermission = PermissionManager.getInstance().checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (!isPermission) {
            Logger.i("没有读写权限无法获取用户登录信息");
            String loginSession = Utils.getLoginSession(context);
            if (loginSession != null) {
                return new Gson().fromJson(loginSession, Session.class);
            }
            return null;
        }

        ArrayList<Session> sessions = getLocalSession(context);
        if (sessions == null || sessions.isEmpty()) {
            return null;
        }
        // saveSession puts the most recently saved account at index 0, so that entry is taken as
        // the last login.
        Session session = sessions.get(0);
        Logcat.d("最后登录的用户信息:" + session.toString());
        return session;
    }

    /**
     * 获取本地存储了的用户信息列表(最多5条)
     */
    @Nullable
    public ArrayList<Session> getLocalSessionLimit5(Context context) {
        boolean isPermission = PermissionManager.getInstance().checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (!isPermission) {
            Logger.i("没有读写权限无法获取用户登录信息");
            return null;
        }

        ArrayList<Session> sessions = getLocalSession(context);
        if (sessions == null) {
            return null;
        }
        // Lists of five or fewer are returned unchanged. Longer lists are cut to their first five,
        // which are the most recent, and entries without a username are dropped, so the result can
        // hold fewer than five.
        if (sessions.size() <= 5) {
            return sessions;
        }
        ArrayList<Session> session5 = new ArrayList<>();

        for (int i = 0; i < 5; i++) {
            Session session = sessions.get(i);
            if (session != null && !TextUtils.isEmpty(session.getUsername())) {
                session5.add(session);
            }
        }
        return session5;
    }

    /**
     * 获取本地存储了的用户信息列表
     */
    @Nullable
    public ArrayList<Session> getLocalSession(Context context) {
        boolean isPermission = PermissionManager.getInstance().checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (!isPermission) {
            Logger.i("没有读写权限无法获取用户登录信息");
            return null;
        }

        return toList(getUserFileContent(context));
    }

    /**
     * 获取用户信息文件内容
     */
    private static String getUserFileContent(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Logcat.e("SDCard不可访问");
            return null;
        }

        return readFile(FileUtils.getUserInfoFilePath(context));
    }


    /**
     * 删除用户账号
     */
    public synchronized void deleteUserInfo(Context context, String username) {
        // Returns without writing when nothing can be read, so this path never replaces an
        // unreadable file with an empty list.
        ArrayList<Session> userList = getLocalSession(context);

        if (userList == null || userList.size() == 0) {
            return;
        }
        Session oldUserInfo = null;

        for (Session userInfo : userList) {
            // Only the first entry with this username is removed, and the list is written back
            // even when no entry matched.
            if (userInfo.getUsername().equals(username)) {
                oldUserInfo = userInfo;
                break;
            }
        }

        if (oldUserInfo != null) {
            userList.remove(oldUserInfo);
        }
        JSONArray jsonArray = new JSONArray();
        JSONObject allObject = new JSONObject();

        for (Session data : userList) {
            Logcat.d(data.toString());
            jsonArray.put(data.toJSONObject());
        }

        String userInfoFilePath = FileUtils.getUserInfoFilePath(context);

        try {
            allObject.put("info", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        writeFile(allObject.toString(), userInfoFilePath);
    }
    
    /**
     * 从文件读取内容
     *
     * @return 解密后的内容, 解密失败时为未解密的内容
     */
    private static String readFile(String path) {
        // Returns an empty string for a missing or empty file. If decryption throws, the raw text
        // already read is returned instead, and toList then fails to parse it.
        StringBuilder records = new StringBuilder();
        try {
            File recordFile = new File(path);
            if (recordFile.exists() && recordFile.isFile()) {

                BufferedReader br = new BufferedReader(new FileReader(recordFile));
                String readline = "";
                while ((readline = br.readLine()) != null) {
                    records.append(readline);
                }
                br.close();
                if (TextUtils.isEmpty(records)) {
                    return "";
                }
                records = new StringBuilder(AesUtils.decrypt(AESKEY, records.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return records.toString();
    }

    /**
     * 把内容加密后写入文件
     */
    private static void writeFile(String content, String filePath) {
        try {
            File targetFile = new File(filePath);
            // The directory part keeps its trailing slash: "/x/y/z" gives "/x/y/".
            String targetDirectory = filePath.substring(0, filePath.lastIndexOf("/") + 1);
            File directory = new File(targetDirectory);
            if (!directory.exists() || !directory.isDirectory()) {
                directory.mkdirs();
            }
            if (!targetFile.exists() || !targetFile.isFile()) {
                targetFile.createNewFile();
            }
            // false opens the file for overwrite, truncating it; if encryption returns an empty
            // string, the file is left empty and readFile reads it back as an empty string.
            FileWriter fileWriter = new FileWriter(targetFile, false);
            String target = AesUtils.encrypt(AESKEY, content);
            if (!TextUtils.isEmpty(target)) {
                fileWriter.write(target);
            }
            fileWriter.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将 Json 转 List
     */
    private static ArrayList<Session> toList(String json) {
        // Null or empty input gives null, and so does a missing "info" key; text that is not a
        // JSON object leaves the list null through the catch. A bad element partway through
        // returns the entries parsed before it, and each field is set only when its key is
        // present.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        ArrayList<Session> sessionArrayList = null;
        try {
            JSONObject jObj = new JSONObject(json);
            sessionArrayList = new ArrayList<>();
            if (!JsonUtils.hasJsonKey(jObj, "info")) {
                return null;
            }
            JSONArray jsonArray = jObj.getJSONArray("info");

            for (int i = 0; i < jsonArray.length(); i++) {
                Session userInfo = new Session();
                JSONObject object = jsonArray.getJSONObject(i);

                if (JsonUtils.hasJsonKey(object, "userId")) {
                    userInfo.setUserId(object.getString("userId"));
                }
                if (JsonUtils.hasJsonKey(object, "username")) {
                    userInfo.setUsername(object.getString("username"));
                }
                if (JsonUtils.hasJsonKey(object, "token")) {
                    userInfo.setToken(object.getString("token"));
                }
                if (JsonUtils.hasJsonKey(object, "password")) {
                    userInfo.setPassword(object.getString("password"));
                }
                sessionArrayList.add(userInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sessionArrayList;
    }

}
