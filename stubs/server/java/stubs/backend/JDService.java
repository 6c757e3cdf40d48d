package stubs.backend;

import org.json.JSONArray;

/** Stand-in JDService (无名氏): notices of unidentified persons found. */
public class JDService {

    /** addJD's columns in param order (updateJD: id instead of userid). */
    private static final String[] COLS = { "userid", "weixin", "name", "sex", "age", "age2", "height", "height2",
            "finddate", "foundaddress", "features", "telephone" };

    private final Db db;

    public JDService(BackendServer server) {
        db = server.dbh();
    }

    /** getJD(offset, size), newest first. */
    public Object getJD(JSONArray p) throws Exception {
        return db.query("select id as \"id\", name as \"name\", number as \"number\", sex as \"sex\", age as \"age\","
                + " foundaddress as \"foundaddress\" from jd order by seq desc limit ? offset ?", Db.num(p, 1), Db.num(p, 0));
    }

    /** getId(id) → the notice's detail. */
    public Object getId(JSONArray p) throws Exception {
        return Db.found(db.row("select id as \"id\", number as \"number\", name as \"name\", weixin as \"weixin\", sex as \"sex\","
                + " age as \"age\", age2 as \"age2\", height as \"height\", height2 as \"height2\", features as \"features\","
                + " finddate as \"findDate\", foundaddress as \"foundAddress\", telephone as \"telephone\","
                + " (select count(*) from att a where a.object_id=q.id) as \"attentionCount\" from jd q where id=?",
                Db.str(p, 0)));
    }

    /** addJD(userid, weixin, name, sex, age, age2, height, height2, finddate, address, features, telphone,
     *  pic0..pic4) → "number:id". */
    public Object addJD(JSONArray p) throws Exception {
        return db.add("jd", "WM", COLS, p);
    }

    /** updateJD(id, ...same...) → true. */
    public Object updateJD(JSONArray p) throws Exception {
        return db.change("jd", COLS, p);
    }
}
