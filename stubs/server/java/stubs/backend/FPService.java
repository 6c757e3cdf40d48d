package stubs.backend;

import org.json.JSONArray;

/** Stand-in FPService (寻人): missing-person notices. */
public class FPService {

    /** addFP's columns in param order (updateFP: id instead of userid). */
    private static final String[] COLS = { "userid", "certno", "name", "weixin", "HouseRegister", "sex", "BloodType",
            "BirthDate", "MissingAge", "MissingAge2", "MissingHeight", "MissingHeight2", "MissingDate", "MissingAddress",
            "features", "thing" };

    private final Db db;

    public FPService(BackendServer server) {
        db = server.dbh();
    }

    /** getFP(where, offset, size): the app's where fragment is appended as sent; newest first. */
    public Object getFP(JSONArray p) throws Exception {
        return db.query("select id as \"id\", name as \"name\", number as \"number\", certno as \"certno\","
                + " MissingAddress as \"address\", HouseRegister as \"houseregister\" from fp where 1=1 " + Db.str(p, 0)
                + " order by seq desc limit ? offset ?", Db.num(p, 2), Db.num(p, 1));
    }

    /** getId(id) → the notice's detail. */
    public Object getId(JSONArray p) throws Exception {
        return Db.found(db.row("select id as \"id\", number as \"number\", name as \"name\", weixin as \"weixin\", sex as \"sex\","
                + " MissingAge as \"missingAge\", MissingAge2 as \"missingAge2\", MissingHeight as \"missingHeight\","
                + " MissingHeight2 as \"missingHeight2\", certno as \"certNo\", HouseRegister as \"houseRegister\","
                + " MissingAddress as \"missingAddress\", features as \"features\", thing as \"thing\","
                + " BirthDate as \"birthDate\", BloodType as \"bloodType\", MissingDate as \"missingDate\","
                + " (select count(*) from att a where a.object_id=q.id) as \"attentionCount\" from fp q where id=?",
                Db.str(p, 0)));
    }

    /** addFP(userid, certno, name, weixin, houseRegister, sex, blood, birthDate, age1, age2, height1, height2,
     *  missingDate, missingAddress, features, thing, pic0..pic4) → "number:id". */
    public Object addFP(JSONArray p) throws Exception {
        return db.add("fp", "XR", COLS, p);
    }

    /** updateFP(id, ...same...) → true. */
    public Object updateFP(JSONArray p) throws Exception {
        return db.change("fp", COLS, p);
    }
}
