/* Device stand-in (a plain stand-in for the drone and the mimo camera, which these machines lack):
 * the media dialect of the JSON session, answered from the memory card (MediaFiles):
 *   777 {timestamp, order 1|2, type 1 photo|2 video|3 all, limitCount} -> {"msg_id":777,"filename":[card paths]}
 *   776 {timestamp, order, limitCount} -> {"msg_id":776,"type":0,"param":[{"filename":"dir/preview","panoType":T}]}
 *   776 {dir}                          -> {"msg_id":776,"type":1,"filename":["dir/frame", ...]} in shooting order
 *   784 {filename:[paths]} | {dir:[dirs]} -> deletes them: {"msg_id":784,"status":"true"}, or "false" when the
 *                                        card is locked or one of them is not on it (then nothing is deleted).
 * Order 1 is what was shot before timestamp (newest first), order 2 what was shot after it. */
package device;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MediaCommands {
    private MediaCommands() {
    }

    public static void register(JsonSession session, MediaFiles card) {
        session.register(777, (m, from) -> from.send(Json.obj("msg_id", 777, "filename",
                card.page(Json.intValue(m.get("type"), 3), timestamp(m), Json.intValue(m.get("order"), 1),
                        Json.intValue(m.get("limitCount"), 12)))));
        session.register(776, (m, from) -> {
            if (m.get("dir") != null) {
                from.send(Json.obj("msg_id", 776, "type", 1, "filename", card.frames(String.valueOf(m.get("dir")))));
            } else {
                from.send(Json.obj("msg_id", 776, "type", 0, "param", card.panoramas(timestamp(m),
                        Json.intValue(m.get("order"), 1), Json.intValue(m.get("limitCount"), 12))));
            }
        });
        session.register(784, (m, from) -> {
            boolean done = m.get("dir") != null ? card.deletePanoramas(strings(m.get("dir")))
                    : card.delete(strings(m.get("filename")));
            from.send(Json.obj("msg_id", 784, "status", String.valueOf(done)));
        });
    }

    private static long timestamp(Map<String, Object> m) {
        Object t = m.get("timestamp");
        return t instanceof Number ? ((Number) t).longValue() : System.currentTimeMillis() / 1000;
    }

    private static List<String> strings(Object value) {
        List<String> out = new ArrayList<>();
        if (value instanceof List) {
            for (Object o : (List<?>) value) {
                out.add(String.valueOf(o));
            }
        }
        return out;
    }
}
