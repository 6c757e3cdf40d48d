package stubs.backend;

import org.json.JSONArray;

/** Stand-in CompanyService (公司): debt records of companies, grouped by business licence. */
public class CompanyService {

    /** addCompany's columns in param order (updateCompany: id instead of userid). */
    private static final String[] COLS = { "userid", "name", "legal_person", "amount", "address", "thing" };

    private final Db db;

    public CompanyService(BackendServer server) {
        db = server.dbh();
    }

    /**
     * getCompany(where, offset, size): the app's where fragment is appended as sent; one row per
     * business licence (a record without one stands alone), newest first.
     */
    public Object getCompany(JSONArray p) throws Exception {
        return db.query("select t.id as \"id\", t.name as \"name\","
                + " (case when t.business_license='' then 1 else (select count(*) from company k"
                + " where k.business_license=t.business_license) end) as \"sxjls\","
                + " t.business_license as \"business_license\", t.address as \"address\" from (select q.*, row_number() over"
                + " (partition by case when q.business_license='' then q.id else q.business_license end order by q.seq desc)"
                + " as rn from company q where 1=1 " + Db.str(p, 0) + ") t where t.rn=1 order by t.seq desc limit ? offset ?",
                Db.num(p, 2), Db.num(p, 1));
    }

    /** getByLicense(licence) → every record under that licence, newest first. */
    public Object getByLicense(JSONArray p) throws Exception {
        return db.query("select id as \"id\", name as \"name\", amount as \"amount\", business_license as \"business_license\","
                + " address as \"address\", createdate as \"createdate\", number as \"number\" from company"
                + " where business_license=? and business_license<>'' order by seq desc", Db.str(p, 0));
    }

    /** getId(id) → the record's detail. */
    public Object getId(JSONArray p) throws Exception {
        return Db.found(db.row("select id as \"id\", number as \"number\", name as \"name\", amount as \"amount\","
                + " status as \"status\", legal_person as \"legalPerson\", business_license as \"business_license\","
                + " address as \"address\", thing as \"thing\","
                + " (select count(*) from att a where a.object_id=q.id) as \"attentionCount\" from company q where id=?",
                Db.str(p, 0)));
    }

    /** addCompany(userid, name, legalPerson, amount, address, thing, pic0, pic1, pic2) → "number:id". */
    public Object addCompany(JSONArray p) throws Exception {
        return db.add("company", "GS", COLS, p);
    }

    /** updateCompany(id, name, legalPerson, amount, address, thing, pic0, pic1, pic2) → true. */
    public Object updateCompany(JSONArray p) throws Exception {
        return db.change("company", COLS, p);
    }
}
