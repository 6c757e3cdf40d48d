package stubs.backend;

import org.json.JSONArray;

/** Stand-in PCMAService: a user's follows and releases over the four kinds of record. */
public class PCMAService {

    private static final String COLS = "r.id as \"id\", r.name as \"name\", r.number as \"number\","
            + " (select count(*) from att c where c.object_id=r.id) as \"attentioncount\", r.readcount as \"readcount\","
            + " r.createdate as \"createdate\", r.userid as \"userid\", r.type as \"type\"";

    private final Db db;

    public PCMAService(BackendServer server) {
        db = server.dbh();
    }

    /** getMyatt(userid, offset, size): the records the user follows, latest follow first. */
    public Object getMyatt(JSONArray p) throws Exception {
        return db.query("select " + COLS + " from att a join allrec r on r.id=a.object_id where a.userid=?"
                + " order by a.seq desc limit ? offset ?", Db.str(p, 0), Db.num(p, 2), Db.num(p, 1));
    }

    /** getMyRelease(userid, offset, size): the records the user published, newest first. */
    public Object getMyRelease(JSONArray p) throws Exception {
        return db.query("select " + COLS + " from allrec r where r.userid=?"
                + " order by r.createdate desc, r.number desc limit ? offset ?", Db.str(p, 0), Db.num(p, 2), Db.num(p, 1));
    }
}
