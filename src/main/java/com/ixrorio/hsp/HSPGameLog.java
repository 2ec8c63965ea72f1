/*
 * Carries when a member first and last played each game, read from the server's answer.
 * loadGameLogs sends the game numbers and the member number in a single "loadGameLogs" request. It
 * wraps each map in the answer's "gameLogs" list in an HSPGameLog, whose getters read their values
 * from that map.
 */
package com.ixrorio.hsp;

import static com.ixrorio.hsp.core.MashupMessageUtil.date;
import static com.ixrorio.hsp.core.MashupMessageUtil.list;
import static com.ixrorio.hsp.core.MashupMessageUtil.number;
import static com.ixrorio.hsp.HSPProfile.request;

import com.ixrorio.hsp.core.MashupMessageUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

/** When a member first and last played a game. */
public class HSPGameLog {
    public interface HSPLoadGameLogsCB { void onGameLogsLoad(List<HSPGameLog> gameLogs, HSPResult result); }

    private final Map<String, Object> fields;

    private HSPGameLog(Map<String, Object> fields) {
        this.fields = fields;
    }

    /** The member's logs of those of the games that the member played. */
    public static void loadGameLogs(List<Integer> gameNos, long memberNo, final HSPLoadGameLogsCB cb) {
        MashupMessageUtil.call("loadGameLogs", request("gameNos", gameNos, "memberNo", memberNo),
                (ans, result) -> cb.onGameLogsLoad(list(ans, "gameLogs", HSPGameLog::new), result));
    }

    public int getGameNo() { return number(fields, "gameNo").intValue(); }
    /**
     * Both dates are read by MashupMessageUtil.date from the stored field map under their own
     * keys.
     */
    public Date getFirstPlayedDate() { return date(fields, "firstPlayedDate"); }
    public Date getLastPlayedDate() { return date(fields, "lastPlayedDate"); }

    @Override
    public String toString() {
        return "HSPGameLog " + fields;
    }
}
