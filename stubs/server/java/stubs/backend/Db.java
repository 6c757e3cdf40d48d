package stubs.backend;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small JDBC helpers shared by the stand-in's services: queries as JSON rows (every value a string,
 * null as ""), updates with parameters, and the record chores (ids, numbers, picture links).
 */
class Db {

    private final Connection conn;
    /** "127.0.0.1:PORT", put where the seed data says {HOST}. */
    String host = "";

    Db(Connection conn) {
        this.conn = conn;
    }

    JSONArray query(String sql, Object... args) throws SQLException, JSONException {
        JSONArray rows = new JSONArray();
        try (PreparedStatement ps = prepare(sql, args); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                JSONObject row = new JSONObject();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    String v = rs.getString(i);
                    row.put(md.getColumnLabel(i), v == null ? "" : v.replace("{HOST}", host));
                }
                rows.put(row);
            }
        }
        return rows;
    }

    /** The first row, or null. */
    JSONObject row(String sql, Object... args) throws SQLException, JSONException {
        JSONArray rows = query(sql, args);
        return rows.length() == 0 ? null : rows.getJSONObject(0);
    }

    int update(String sql, Object... args) throws SQLException, JSONException {
        try (PreparedStatement ps = prepare(sql, args)) {
            return ps.executeUpdate();
        }
    }

    byte[] picture(String id) throws SQLException, JSONException {
        try (PreparedStatement ps = prepare("select data from picture where id=?", id);
                ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getBytes(1) : null;
        }
    }

    private PreparedStatement prepare(String sql, Object... args) throws SQLException, JSONException {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; i < args.length; i++)
            ps.setObject(i + 1, args[i]);
        return ps;
    }

    /** Param i as a string: "" when missing or null. */
    static String str(JSONArray p, int i) {
        return i >= p.length() || p.isNull(i) ? "" : p.opt(i).toString().trim();
    }

    /** Param i as a number (paging, ranges); units such as "岁" or "cm" are dropped. */
    static int num(JSONArray p, int i) {
        try {
            return Integer.parseInt(str(p, i).replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad params: not a number: " + str(p, i));
        }
    }

    static JSONObject found(JSONObject row) {
        if (row == null)
            throw new IllegalArgumentException("no such record");
        return row;
    }

    /** SQL for a text column as a number (its digits), null when it holds none. */
    static String asInt(String col) {
        return "cast(nullif(regexp_replace(" + col + ", '[^0-9]', ''), '') as int)";
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * Inserts a record: params are cols (the first is userid) then the picture ids. Returns
     * "number:id"; the number is the prefix and the next six-digit sequence of the table.
     */
    String add(String table, String prefix, String[] cols, JSONArray p) throws SQLException, JSONException {
        if (p.length() < cols.length)
            throw new IllegalArgumentException("bad params: " + table + " needs " + cols.length);
        JSONObject last = row("select max(number) as \"m\" from " + table + " where number like ?", prefix + "%");
        String max = last.getString("m");
        int seq = max.isEmpty() ? 1 : Integer.parseInt(max.substring(prefix.length())) + 1;
        String number = prefix + String.format("%06d", seq);
        String id = UUID.randomUUID().toString().replace("-", "");
        StringBuilder sql = new StringBuilder("insert into " + table + "(id, number, createdate");
        Object[] args = new Object[cols.length + 3];
        args[0] = id;
        args[1] = number;
        args[2] = now();
        for (int i = 0; i < cols.length; i++) {
            sql.append(", ").append(cols[i]);
            args[i + 3] = str(p, i);
        }
        sql.append(") values(?, ?, ?").append(", ?".repeat(cols.length)).append(")");
        update(sql.toString(), args);
        linkPictures(id, p, cols.length);
        return number + ":" + id;
    }

    /** Updates a record: params are the id, cols (without userid) then the picture ids. */
    boolean change(String table, String[] cols, JSONArray p) throws SQLException, JSONException {
        String id = str(p, 0);
        StringBuilder sql = new StringBuilder("update " + table + " set ");
        Object[] args = new Object[cols.length];
        for (int i = 1; i < cols.length; i++) {
            sql.append(i > 1 ? ", " : "").append(cols[i]).append("=?");
            args[i - 1] = str(p, i);
        }
        args[cols.length - 1] = id;
        if (update(sql.append(" where id=?").toString(), args) == 0)
            throw new IllegalArgumentException("no such record");
        update("delete from pic_link where object_id=?", id);
        linkPictures(id, p, cols.length);
        return true;
    }

    private void linkPictures(String id, JSONArray p, int from) throws SQLException, JSONException {
        int slot = 0;
        for (int i = from; i < p.length(); i++) {
            String pic = str(p, i);
            if (!pic.isEmpty())
                update("insert into pic_link(object_id, slot, picture_id) values(?,?,?)", id, slot++, pic);
        }
    }
}
