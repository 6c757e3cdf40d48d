package stubs.backend;

import org.json.JSONArray;

/** Stand-in PicService: the pictures linked to a record. */
public class PicService {

    private final Db db;

    public PicService(BackendServer server) {
        db = server.dbh();
    }

    /** getByObjectID(objectId) → [{pictureId}] in slot order. */
    public Object getByObjectID(JSONArray p) throws Exception {
        return db.query("select picture_id as \"pictureId\" from pic_link where object_id=? order by slot", Db.str(p, 0));
    }
}
