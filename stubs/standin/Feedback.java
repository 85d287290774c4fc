package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the tip-feedback endpoint https://agent-api.tex.dil.services/alep/v1/drive/feedbacks (not part of the
 * app): POST {"event_id":..., "action":"useful"|"not useful"|"share"} records the action for a tip event that the
 * gateway's score gave out (201); an unknown event gives 404, an unknown action 400. GET ?event_id= lists the
 * actions recorded for an event.
 */
public class Feedback implements HttpHandler {

    private static final List<String> ACTIONS = Arrays.asList("useful", "not useful", "share");

    private final Gateway gateway;
    private final Map<String, List<String>> actions = new LinkedHashMap<String, List<String>>();

    public Feedback(Gateway gateway) {
        this.gateway = gateway;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (exchange.getRequestMethod().equals("GET")) {
                String eventId = StandIn.query(exchange).get("event_id");
                synchronized (this) {
                    List<String> recorded = actions.get(eventId);
                    StandIn.sendJson(exchange, 200, Json.obj("event_id", eventId,
                            "actions", recorded == null ? new ArrayList<String>() : recorded));
                }
                return;
            }
            Map<String, Object> body = (Map<String, Object>) Json.parse(StandIn.utf8(StandIn.body(exchange)));
            String eventId = (String) body.get("event_id");
            String action = (String) body.get("action");
            if (!ACTIONS.contains(action)) {
                StandIn.sendJson(exchange, 400, Json.obj("message", "unknown action " + action));
            } else if (eventId == null || !gateway.isEventIssued(eventId)) {
                StandIn.sendJson(exchange, 404, Json.obj("message", "unknown event " + eventId));
            } else {
                synchronized (this) {
                    List<String> recorded = actions.get(eventId);
                    if (recorded == null) {
                        recorded = new ArrayList<String>();
                        actions.put(eventId, recorded);
                    }
                    recorded.add(action);
                }
                StandIn.sendJson(exchange, 201, Json.obj("event_id", eventId, "action", action));
            }
        } catch (RuntimeException e) {
            StandIn.sendJson(exchange, 400, Json.obj("message", String.valueOf(e.getMessage())));
        }
    }
}
