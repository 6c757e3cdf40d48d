/*
 * Answers the app's account calls from the users table through the server's Db handle, keyed by
 * mobile number, which is also returned as the id; passwords are stored and compared as the text
 * the app sends. Calls that find no user throw IllegalArgumentException, except getIsMobile, which
 * answers "0".
 */
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONObject;

/** Stand-in UserService: login, account details, registration and passwords (md5 text as the app sends). */
public class UserService {

    private final Db db;

    public UserService(BackendServer server) {
        db = server.dbh();
    }

    /** login(mobile, md5password) → {id, userName, mobile, vest, qQ, cardid}. */
    public Object login(JSONArray p) throws Exception {
        JSONObject user = db.row("select mobile as \"id\", user_name as \"userName\", mobile as \"mobile\", vest as \"vest\","
                + " qq as \"qQ\", cardid as \"cardid\" from users where mobile=? and password=?",
                Db.str(p, 0), Db.str(p, 1));
        if (user == null)
            throw new IllegalArgumentException("手机号或密码错误");
        return user;
    }

    /** getUserInfo(mobile) → {id, mobile, userName, cardid}. */
    public Object getUserInfo(JSONArray p) throws Exception {
        JSONObject user = db.row("select mobile as \"id\", mobile as \"mobile\", user_name as \"userName\", cardid as \"cardid\""
                + " from users where mobile=?", Db.str(p, 0));
        if (user == null)
            throw new IllegalArgumentException("用户不存在");
        return user;
    }

    /** updateUserInfo({id, userName}) or updateUserInfo({id, password}). */
    public Object updateUserInfo(JSONArray p) throws Exception {
        Object first = p.opt(0);
        JSONObject info = first instanceof JSONObject ? (JSONObject) first : new JSONObject(Db.str(p, 0));
        String id = info.optString("id");
        if (db.row("select mobile from users where mobile=?", id) == null)
            throw new IllegalArgumentException("用户不存在");
        if (info.has("userName"))
            db.update("update users set user_name=? where mobile=?", info.getString("userName"), id);
        if (info.has("password") && !info.getString("password").isEmpty())
            db.update("update users set password=? where mobile=?", info.getString("password"), id);
        return true;
    }

    /** getIsMobile(mobile) → "1" when registered, else "0". */
    public Object getIsMobile(JSONArray p) throws Exception {
        return db.row("select mobile from users where mobile=?", Db.str(p, 0)) == null ? "0" : "1";
    }

    /** updatePass(mobile, md5password) → true. */
    public Object updatePass(JSONArray p) throws Exception {
        if (Db.str(p, 1).isEmpty()
                || db.update("update users set password=? where mobile=?", Db.str(p, 1), Db.str(p, 0)) == 0)
            throw new IllegalArgumentException("用户不存在");
        return true;
    }

    /** register(mobile, cardid, md5password) → true, or false when the mobile is taken. */
    public Object register(JSONArray p) throws Exception {
        String mobile = Db.str(p, 0);
        if (!mobile.matches("1\\d{10}") || Db.str(p, 2).isEmpty())
            throw new IllegalArgumentException("bad params: mobile and password needed");
        if (db.row("select mobile from users where mobile=?", mobile) != null)
            return false;
        db.update("insert into users(mobile, cardid, password, createdate) values(?,?,?,?)",
                mobile, Db.str(p, 1), Db.str(p, 2), Db.now());
        return true;
    }
}
