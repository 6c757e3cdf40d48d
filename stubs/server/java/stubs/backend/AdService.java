package stubs.backend;

import org.json.JSONArray;

/** Stand-in AdService: ads, read counts, follows, about pages and complaint messages. */
public class AdService {

    private static final String[] TABLES = { "personal", "company", "fp", "jd" };

    private final Db db;

    public AdService(BackendServer server) {
        db = server.dbh();
    }

    /** getHomeAD(slot) → [{picurl, url, title}], without scheme. */
    public Object getHomeAD(JSONArray p) throws Exception {
        return db.query("select picurl as \"picurl\", url as \"url\", title as \"title\" from ad where slot=? order by seq",
                Db.str(p, 0));
    }

    /** addRead(objectId, typeTag) → true; the id names the record whatever the tag. */
    public Object addRead(JSONArray p) throws Exception {
        for (String t : TABLES)
            db.update("update " + t + " set readcount=readcount+1 where id=?", Db.str(p, 0));
        return true;
    }

    /** getAtt(userid, objectId) → "1" when followed, else "0". */
    public Object getAtt(JSONArray p) throws Exception {
        return followed(Db.str(p, 0), Db.str(p, 1)) ? "1" : "0";
    }

    /** addAtt(userid, objectId, typeTag) → true when newly followed. */
    public Object addAtt(JSONArray p) throws Exception {
        String user = Db.str(p, 0), id = Db.str(p, 1);
        if (user.isEmpty() || id.isEmpty() || followed(user, id))
            return false;
        db.update("insert into att(userid, object_id, type_tag, createdate) values(?,?,?,?)", user, id, Db.str(p, 2), Db.now());
        return true;
    }

    /** delAtt(userid, objectId, typeTag) → true when removed. */
    public Object delAtt(JSONArray p) throws Exception {
        return db.update("delete from att where userid=? and object_id=?", Db.str(p, 0), Db.str(p, 1)) > 0;
    }

    private boolean followed(String user, String id) throws Exception {
        return !user.isEmpty() && db.row("select object_id from att where userid=? and object_id=?", user, id) != null;
    }

    /** getAbout(id) → [{message}]. */
    public Object getAbout(JSONArray p) throws Exception {
        return db.query("select message as \"message\", title as \"title\" from about where id=?", Db.str(p, 0));
    }

    /** addMessage(mobile, text, category) → true. */
    public Object addMessage(JSONArray p) throws Exception {
        if (Db.str(p, 1).isEmpty())
            throw new IllegalArgumentException("bad params: empty message");
        db.update("insert into message(mobile, message, category, createdate) values(?,?,?,?)",
                Db.str(p, 0), Db.str(p, 1), Db.str(p, 2), Db.now());
        return true;
    }
}
