package stubs.backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/** Stand-in PersonalService (个人): debt records of people, grouped by ID number, and court records. */
public class PersonalService {

    /** addPersonal's columns in param order (updatePersonal: id instead of userid). */
    private static final String[] COLS = { "userid", "certno", "name", "amount", "sex", "age", "age2",
            "height", "height2", "province", "city", "town", "address", "thing" };

    private final Db db;

    public PersonalService(BackendServer server) {
        db = server.dbh();
    }

    /**
     * getPersonal(name, sex, age1, age2, height1, height2, region, offset, size): one row per ID
     * number (a record without one stands alone), the newest record of each, newest first.
     */
    public Object getPersonal(JSONArray p) throws Exception {
        StringBuilder where = new StringBuilder(" where 1=1");
        List<Object> args = new ArrayList<Object>();
        String name = Db.str(p, 0), sex = Db.str(p, 1), region = Db.str(p, 6);
        if (!name.isEmpty()) {
            where.append(" and name like ?");
            args.add("%" + name + "%");
        }
        if (!sex.isEmpty() && !"不限".equals(sex) && !"不选".equals(sex)) {
            where.append(" and sex=?");
            args.add(sex);
        }
        range(where, args, "age", "age2", p, 2);
        range(where, args, "height", "height2", p, 4);
        if (!region.isEmpty()) {
            where.append(" and (province like ? or city like ? or town like ?)");
            for (int i = 0; i < 3; i++)
                args.add("%" + region + "%");
        }
        args.add(Db.num(p, 8));
        args.add(Db.num(p, 7));
        return db.query("select t.id as \"id\", t.name as \"name\","
                + " (case when t.certno='' then 1 else (select count(*) from personal k where k.certno=t.certno) end) as \"sxjls\","
                + " t.certno as \"certno\", t.address as \"address\", t.province as \"province\", t.city as \"city\","
                + " t.town as \"town\", t.type as \"type\", t.laolai_id as \"laolai_id\" from (select q.*, row_number() over"
                + " (partition by case when q.certno='' then q.id else q.certno end order by q.seq desc) as rn"
                + " from personal q" + where + ") t where t.rn=1 order by t.seq desc limit ? offset ?", args.toArray());
    }

    /** Range filter: the record's [lo, hi] overlaps the asked one; an empty bound asks nothing. */
    private static void range(StringBuilder where, List<Object> args, String lo, String hi, JSONArray p, int i) {
        String rlo = Db.asInt(lo), rhi = "coalesce(" + Db.asInt(hi) + ", " + Db.asInt(lo) + ")";
        if (!Db.str(p, i).isEmpty()) {
            where.append(" and ").append(rhi).append(" >= ?");
            args.add(Db.num(p, i));
        }
        if (!Db.str(p, i + 1).isEmpty()) {
            where.append(" and ").append(rlo).append(" <= ?");
            args.add(Db.num(p, i + 1));
        }
    }

    /** getByCertno(certno) → every record of that ID number, newest first. */
    public Object getByCertno(JSONArray p) throws Exception {
        return db.query("select q.id as \"id\", q.name as \"name\", q.amount as \"amount\", q.certno as \"certno\","
                + " q.address as \"address\", q.createdate as \"createdate\", q.number as \"number\","
                + " coalesce(l.yujuhao, '') as \"yujuhao\", q.laolai_id as \"laolai_id\", q.type as \"type\""
                + " from personal q left join laolai l on l.id=q.laolai_id where q.certno=? and q.certno<>''"
                + " order by q.seq desc", Db.str(p, 0));
    }

    /** getLaolaiById(laolai_id) → [the court record]. */
    public Object getLaolaiById(JSONArray p) throws Exception {
        return db.query("select id as \"id\", xingming as \"xingming\", sfzh as \"sfzh\", diqu as \"diqu\", zxfy as \"zxfy\","
                + " yujuhao as \"yujuhao\", lasj as \"lasj\", pjsh as \"pjsh\", wsyw as \"wsyw\", zxqk as \"zxqk\","
                + " sxqx as \"sxqx\", fbsj as \"fbsj\" from laolai where id=?", Db.str(p, 0));
    }

    /** getId(id) → the record's detail. */
    public Object getId(JSONArray p) throws Exception {
        return Db.found(db.row("select id as \"id\", number as \"number\", name as \"name\", amount as \"amount\","
                + " status as \"status\", sex as \"sex\", age as \"age\", age2 as \"age2\", height as \"height\","
                + " height2 as \"height2\", certno as \"certNo\", province as \"province\", city as \"city\", town as \"town\","
                + " address as \"address\", features as \"features\", thing as \"thing\","
                + " (select count(*) from att a where a.object_id=q.id) as \"attentionCount\" from personal q where id=?",
                Db.str(p, 0)));
    }

    /** addPersonal(userid, certno, ..., thing, pic0, pic1, pic2) → "number:id". */
    public Object addPersonal(JSONArray p) throws Exception {
        return db.add("personal", "GR", COLS, p);
    }

    /** updatePersonal(id, certno, ..., thing, pic0, pic1, pic2) → true. */
    public Object updatePersonal(JSONArray p) throws Exception {
        return db.change("personal", COLS, p);
    }
}
