/*
 * Keeps account and session data for the app in shared preferences, through one lazily created
 * instance. The list of logged-in users and the list of local purchase orders are each stored as a
 * JSON array, encoded with Base64Codec, through SpUtil. The login history is a Java-serialized
 * list, Base64-encoded, in the default SharedPreferences. Single values such as device id, token
 * and unique id are plain SpUtil strings. Each list change loads the whole list, edits it in
 * memory and writes all of it back. The current user is held only in memory.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import app.common.DateUtils;
import app.model.GoogleSkuInfo;
import app.model.LoginRecord;
import app.model.SimpleUser;
import app.ui.Base64Codec;
import app.ui.SpUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountStore {

    /**
     * Created on the first getInstance call; the null check and the creation run without any
     * locking.
     */
    private static AccountStore instance;

    /**
     * Only setTemporaryUser and setCurrentUser assign this, and nothing in this class writes it to
     * preferences, so it is lost when the process ends.
     */
    private SimpleUser currentUser;

    /**
     * Matches by username, drops the first stored match and inserts the new user at index 0, so
     * [A, B, C] saved with a new B becomes [B, A, C]; a null user is ignored.
     */
    private void saveUser(Context context, SimpleUser user) {
        if (user == null) return;
        List<SimpleUser> users = loadUsers(context);
        for (SimpleUser u : users) {
            if (u.getUsername().equals(user.getUsername())) {
                // The break right after remove is needed because the for-each would throw
                // ConcurrentModificationException if it went on over the changed list.
                users.remove(u);
                break;
            }
        }
        users.add(0, user);
        saveUsers(context, users);
    }


    /**
     * Never returns null; any decoding or parsing failure is printed and the users read so far are
     * returned, so a bad entry at index 2 still yields the first two users.
     */
    private List<SimpleUser> loadUsers(Context context) {
        List<SimpleUser> users = new ArrayList<SimpleUser>();

        try {
            JSONArray array = loadUsersJson(context);

            Log.d("XSDK", "get logined users: " + array.length());

            for (int i = 0; i < array.length(); i++) {
                SimpleUser u = new SimpleUser();
                u.readFromJson(array.getJSONObject(i));
                users.add(u);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("XSDK", "users read: " + users.size());
        return users;
    }

    public static AccountStore getInstance() {
        if (instance == null) {
            instance = new AccountStore();
        }
        return instance;
    }


    /**
     * A missing or empty stored value gives an empty array; otherwise the string is decoded with
     * Base64Codec and parsed as one JSON array.
     */
    private JSONArray loadUsersJson(Context context) throws JSONException, Exception {
        String userJsonStr = SpUtil.getString(context, "plocal_users");

        Log.d("XSDK", "user: json length " + userJsonStr.length());

        if (!TextUtils.isEmpty(userJsonStr)) {
            String resultStr = Base64Codec.decode(userJsonStr);
            return new JSONArray(resultStr);
        } else {
            Log.e("XSDK", "userJsonStr is empty.");
            return new JSONArray();
        }
    }

    /**
     * Reads from the default SharedPreferences, not through SpUtil, then Base64-decodes and
     * deserializes the value; returns null for a missing or empty key and for any failure, so
     * callers cannot tell these cases apart.
     */
    protected static Object readSerializable(Context context, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            String lsb = sp.getString(key, "");
            if (lsb == null || lsb.equals("")) {
                return null;
            }

            byte[] stringToBytes = Base64.decode(lsb.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(stringToBytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            Object obj = ois.readObject();
            bais.close();
            ois.close();
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stores the user in memory only, marked as currently selected; the saved user list is not
     * touched.
     */
    public void setTemporaryUser(String uid, String uname, String token, int loginType) {
        currentUser = new SimpleUser(uid, uname, token, true,loginType);
    }

    /**
     * Counterpart of readSerializable under the same key; a null object removes the key. It
     * returns false when serialization throws, and otherwise returns the result of the synchronous
     * commit.
     */
    protected boolean writeSerializable(Context context, Object obj, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        if (obj == null) {
            return sp.edit().remove(key).commit();
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        }

        byte[] bytes = baos.toByteArray();
        // Base64.DEFAULT is also the flag readSerializable decodes with, so the two must change
        // together.
        String serStr = new String(Base64.encode(bytes, Base64.DEFAULT));

        try {
            baos.close();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, serStr);
        return edit.commit();
    }

    /**
     * isTouristLogin reads this key with true as its default, so a false value only holds once it
     * has been written here.
     */
    public void setTouristLoginState(Context context, boolean state) {
        SpUtil.putBoolean(context, "hw_sdk_tourist_login_state", state);
    }

    /**
     * Only the first record is changed, which saveUserCenterEntry keeps as the latest login; when
     * nothing is stored, or the list is empty, nothing is written.
     */
    public void updateUserCenterInfo(Context context, String serverName, String role) {
        List<LoginRecord> list = getUserCenterList(context);
        if (list != null && list.size() > 0) {
            LoginRecord record = list.get(0);
            record.setServerName(serverName);
            record.setRoleName(role);
            list.set(0, record);
            writeSerializable(context, list, "hw_sdk_user_center");
        }
    }

    /**
     * 保存已经登录过的用户id和名称
     */
    public void saveLoginUser(Context context, String uid, String name, String token, int loginType,
                              boolean currSelected) {
        // The user goes to the front of the stored list; if currSelected is true, saveUsers clears
        // the flag on any later user that still has it.
        saveUser(context, new SimpleUser(uid, name, token, currSelected, loginType));
    }

    /**
     * Records stay ordered by most recent login. An existing record for uid moves to the front
     * with a new time and loginType; otherwise a new one is inserted there. Every stored record must
     * have a non-null uid.
     */
    public void saveUserCenterEntry(Context context, String uid, int loginType) {
        // getUserCenterList returns null when nothing is stored or reading fails, so the first
        // login starts from an empty list.
        List<LoginRecord> list = getUserCenterList(context);
        if (list == null) {
            list = new ArrayList<LoginRecord>();
        }
        boolean found = false;
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                LoginRecord record = list.get(i);
                // Example: [X, Y, Z] with a login for Y becomes [Y, X, Z] with Y's time and type
                // updated, and a login for a new W gives [W, Y, X, Z].
                if (record.getUserId().equals(uid)) {
                    record.setLastLoginTime(DateUtils.currentTimeString());
                    record.setLoginType(loginType);
                    // Removing by index inside the loop is only safe because the loop breaks right
                    // after.
                    list.remove(i);
                    list.add(0, record);
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            LoginRecord record = new LoginRecord();
            record.setUserId(uid);
            record.setLoginType(loginType);
            record.setLastLoginTime(DateUtils.currentTimeString());
            list.add(0, record);
        }
        // The whole list is serialized again on each login.
        writeSerializable(context, list, "hw_sdk_user_center");
    }

    /**
     * Finds the order whose id equals purchase.a().b(), ignoring case, and rewrites the stored
     * orders without it. The loop keeps the last match, so one entry is removed even when
     * duplicates exist. Nothing is written when the loaded list is empty. Removing the only order
     * stores an empty array.
     */
    public void removePurchase(Purchase purchase) {
        Context context = SdkManager.getInstance().getContext();
        String orderId = purchase.a().b();
        List<GoogleSkuInfo> skuInfoList = loadLocalOrders(context);
        boolean found = false;
        GoogleSkuInfo info = null;
        try {
            Log.d("XSDK", skuInfoList.toString());
            if (skuInfoList.size() > 0) {
                for (GoogleSkuInfo googleSkuInfo : skuInfoList) {
                    if (googleSkuInfo.getOrderId().equalsIgnoreCase(orderId)) {
                        found = true;
                        info = googleSkuInfo;
                    }
                }
                if (found && info != null) {
                    skuInfoList.remove(info);
                }
                Log.d("XSDK", skuInfoList.toString());

                JSONArray jsonArray = new JSONArray();

                for (GoogleSkuInfo skuInfo : skuInfoList) {
                    JSONObject obj = skuInfo.toJson();
                    jsonArray.put(obj);
                }

                Log.d("XSDK", skuInfoList.toString());
                SpUtil.putString(context, "hw_sdk_local_order", Base64Codec.encode(jsonArray.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as removePurchase, with the order id taken from the given record, so only an
     * entry whose id matches is removed, not the object passed in.
     */
    public void removeLocalOrder(GoogleSkuInfo skuInfo) {
        Context context = SdkManager.getInstance().getContext();
        String orderId = skuInfo.getOrderId();
        List<GoogleSkuInfo> skuInfoList = loadLocalOrders(context);
        boolean found = false;
        GoogleSkuInfo info = null;
        try {
            Log.d("XSDK", skuInfoList.toString());
            if (skuInfoList.size() > 0) {
                for (GoogleSkuInfo googleSkuInfo : skuInfoList) {
                    if (googleSkuInfo.getOrderId().equalsIgnoreCase(orderId)) {
                        found = true;
                        info = googleSkuInfo;
                    }
                }
                if (found && info != null) {
                    skuInfoList.remove(info);
                }
                Log.d("XSDK", skuInfoList.toString());

                JSONArray jsonArray = new JSONArray();

                // The loop variable is named skuInfo2 because Java does not allow a local to reuse
                // the parameter name skuInfo.
                for (GoogleSkuInfo skuInfo2 : skuInfoList) {
                    JSONObject obj = skuInfo2.toJson();
                    jsonArray.put(obj);
                }

                Log.d("XSDK", skuInfoList.toString());
                SpUtil.putString(context, "hw_sdk_local_order", Base64Codec.encode(jsonArray.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is stored or the outer JSON does not parse. A failure partway
     * through the array returns the orders before it; for example, a bad third entry leaves two.
     */
    public List<GoogleSkuInfo> loadLocalOrders(Context context) {
        String orderJsonStr = SpUtil.getString(context, "hw_sdk_local_order");

        Log.d("XSDK", "order: json->" + orderJsonStr);

        try {
            if (!TextUtils.isEmpty(orderJsonStr)) {
                String resultStr = Base64Codec.decode(orderJsonStr);
                JSONArray array = new JSONArray(resultStr);
                List<GoogleSkuInfo> skuInfoList = new ArrayList<GoogleSkuInfo>();
                try {
                    for (int i = 0; i < array.length(); i++) {
                        GoogleSkuInfo skuInfo = new GoogleSkuInfo();
                        JSONObject obj = array.getJSONObject(i);
                        skuInfo.readFromJson(obj);
                        skuInfoList.add(skuInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("XSDK", skuInfoList.toString());
                return skuInfoList;
            } else {
                Log.e("XSDK", "orderJsonStr is empty.");
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public SimpleUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Gives an empty string instead of null when no device id has been saved.
     */
    public String getDeviceId(Context context) {
        String device = SpUtil.getString(context, "hw_sdk_device_id");
        return TextUtils.isEmpty(device) ? "" : device;
    }

    public String getReviewPicUrl(Context context) {
        String url = SpUtil.getString(context, "hw_sdk_review_pic_url");
        return TextUtils.isEmpty(url) ? "" : url;
    }

    public String getGoogleAid(Context context) {
        return SpUtil.getString(context, "hw_sdk_google_aid");
    }

    /**
     * Returns the first user whose selected flag is set; saveUsers leaves at most one such user in
     * a list it writes.
     */
    public SimpleUser getActiveUser(Context context) {
        List<SimpleUser> list = loadUsers(context);
        for (SimpleUser user : list) {
            if (user.isCurrSelected()) {
                return user;
            }
        }
        return null;
    }

    public String getLoginToken(Context context) {
        return SpUtil.getString(context, "hw_sdk_login_token");
    }

    /**
     * Generated once and then persisted, so later calls return the same id until the preferences
     * are cleared.
     */
    public String getUniqueId(Context context) {
        String key = SpUtil.getString(context, "hw_sdk_unique_id");
        if (TextUtils.isEmpty(key)) {
            key = UUID.randomUUID().toString();
            SpUtil.putString(context, "hw_sdk_unique_id", key);
        }
        return key;
    }

    /**
     * The stored object is cast without a type check; null means nothing is stored or it could not
     * be read.
     */
    public List<LoginRecord> getUserCenterList(Context context) {
        Object ob = readSerializable(context, "hw_sdk_user_center");
        if (ob != null) {
            return (List<LoginRecord>) ob;
        }
        return null;
    }

    /**
     * Defaults to true when setTouristLoginState has never been called.
     */
    public boolean isTouristLogin(Context context) {
        return SpUtil.getBoolean(context, "hw_sdk_tourist_login_state", true);
    }

    /**
     * Empty or null values are ignored, so this setter and the ones below cannot clear a stored
     * value.
     */
    public void setDeviceId(Context context, String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        SpUtil.putString(context, "hw_sdk_device_id", deviceId);
    }

    public void setReviewPicUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        SpUtil.putString(context, "hw_sdk_review_pic_url", url);
    }

    public void setGoogleAid(Context context, String aid) {
        if (TextUtils.isEmpty(aid)) {
            return;
        }
        SpUtil.putString(context, "hw_sdk_google_aid", aid);
    }

    public void setLoginToken(Context context, String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        SpUtil.putString(context, "hw_sdk_login_token", token);
    }

    /**
     * A null or empty list is ignored, so the stored user list cannot be emptied through this
     * method.
     */
    public void saveUsers(Context context, List<SimpleUser> users) {
        if (users == null || users.size() == 0) return;

        int selected = -1;

        // Only the first logged-in user keeps its flag
        for (int i = 0; i < users.size(); i++) {
            SimpleUser u = users.get(i);
            // Changes the passed user objects in place; flags [false, true, true] become [false,
            // true, false].
            if (selected >= 0 && u.isCurrSelected()) {
                u.setCurrSelected(false);
            } else if (u.isCurrSelected()) {
                selected = i;
            }
        }

        try {
            JSONArray array = new JSONArray();
            for (SimpleUser user : users) {
                JSONObject obj = user.toJson();
                array.put(obj);
            }
            // The whole array replaces the stored value; if building the JSON throws, nothing is
            // written.
            SpUtil.putString(context, "plocal_users", Base64Codec.encode(array.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds an order record from the purchase, then appends it to the stored orders unless one
     * with the same original JSON (compared ignoring case) is already there. When no orders are
     * stored, or the list is empty, a one-entry array replaces the stored value.
     */
    public void addLocalOrder(Purchase purchase) {
        Context context = SdkManager.getInstance().getContext();
        GoogleSkuInfo skuInfo = new GoogleSkuInfo();
        skuInfo.setOriginalJson(purchase.b());
        skuInfo.setToken(purchase.d());
        skuInfo.setSignature(purchase.c());
        skuInfo.setUserId(purchase.a().a());
        skuInfo.setOrderId(purchase.a().b());

        List<GoogleSkuInfo> skuInfoList = loadLocalOrders(context);
        try {
            if (skuInfoList != null && skuInfoList.size() > 0) {
                boolean found = false;
                for (GoogleSkuInfo googleSkuInfo : skuInfoList) {
                    if (googleSkuInfo.getOriginalJson().equalsIgnoreCase(skuInfo.getOriginalJson())) {
                        found = true;
                    }
                }
                if (!found) {
                    // New orders are added at the end, unlike users and login records, which go to
                    // the front.
                    skuInfoList.add(skuInfo);
                }
                Log.d("XSDK", skuInfoList.toString());

                JSONArray jsonArray = new JSONArray();

                for (GoogleSkuInfo skuInfo2 : skuInfoList) {
                    JSONObject obj = skuInfo2.toJson();
                    jsonArray.put(obj);
                }

                Log.d("XSDK", skuInfoList.toString());
                SpUtil.putString(context,
                        "hw_sdk_local_order", Base64Codec.encode(jsonArray.toString()));
            } else {
                JSONArray jsonArray = new JSONArray();
                JSONObject obj = skuInfo.toJson();
                jsonArray.put(obj);
                Log.d("XSDK", jsonArray.toString());
                SpUtil.putString(context,
                        "hw_sdk_local_order", Base64Codec.encode(jsonArray.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCurrentUser(SimpleUser user) {
        currentUser = user;
    }
}
