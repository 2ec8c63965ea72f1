package com.ixrorio.hsp;

import com.ixrorio.hsp.core.MashupMessageUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A mail between members of a game, kept in the sender's outgoing and the receiver's incoming box. */
public class HSPGameMail {
    public enum HSPGameMailBoxType { HSP_GAMEMAIL_BOX_OUTGOING, HSP_GAMEMAIL_BOX_INCOMING }

    public interface HSPLoadGameMailsForPageCB { void onGameMailsLoad(List<HSPGameMail> gameMails, int totalCount, HSPResult result); }
    public interface HSPQueryNewGameMailCountCB { void onGameMailCountReceive(int count, HSPResult result); }
    public interface HSPSendGameMailCB { void onGameMailSend(HSPGameMail gameMail, HSPResult result); }
    public interface HSPRemoveGameMailCB { void onGameMailRemove(HSPResult result); }
    public interface HSPModifyGameMailCB { void onGameMailModify(HSPResult result); }

    private final Map<String, Object> fields;

    private HSPGameMail(Map<String, Object> fields) {
        this.fields = fields;
    }

    /**
     * One page (from 1) of a box's mails of a content type sent from the start time on, newest first, with the number
     * of such mails. Loading the incoming box marks its mails read; with includeReadenTime the mails carry the time
     * they were first read.
     */
    public static void loadGameMails(int contentType, HSPGameMailBoxType box, Date start, int pageNo, int size, boolean includeReadenTime,
            final HSPLoadGameMailsForPageCB cb) {
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("contentType", contentType);
        req.put("box", box);
        req.put("start", start == null ? null : start.getTime());
        req.put("pageNo", pageNo);
        req.put("size", size);
        req.put("includeReadenTime", includeReadenTime);
        MashupMessageUtil.call("loadGameMails", req, (ans, result) -> cb.onGameMailsLoad(MashupMessageUtil.list(ans, "gameMails", HSPGameMail::new),
                MashupMessageUtil.number(ans, "totalCount").intValue(), result));
    }

    /** The number of unread mails of a content type in the incoming box. */
    public static void queryNewGameMailCount(int contentType, final HSPQueryNewGameMailCountCB cb) {
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("contentType", contentType);
        MashupMessageUtil.call("queryNewGameMailCount", req, (ans, result) -> cb.onGameMailCountReceive(MashupMessageUtil.number(ans, "count").intValue(), result));
    }

    @SuppressWarnings("unchecked")
    public static void sendGameMail(long receiverMemberNo, int contentType, String content, final HSPSendGameMailCB cb) {
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("receiverMemberNo", receiverMemberNo);
        req.put("contentType", contentType);
        req.put("content", content);
        MashupMessageUtil.call("sendGameMail", req,
                (ans, result) -> cb.onGameMailSend(ans == null ? null : new HSPGameMail((Map<String, Object>) ans.get("gameMail")), result));
    }

    public long getMailNo() { return MashupMessageUtil.number(fields, "mailNo").longValue(); }
    public long getSenderMemberNo() { return MashupMessageUtil.number(fields, "senderMemberNo").longValue(); }
    public long getReceiverMemberNo() { return MashupMessageUtil.number(fields, "receiverMemberNo").longValue(); }
    public boolean isSenderAdmin() { return Boolean.TRUE.equals(fields.get("senderAdmin")); }
    public boolean isReceiverAdmin() { return Boolean.TRUE.equals(fields.get("receiverAdmin")); }
    public int getContentType() { return MashupMessageUtil.number(fields, "contentType").intValue(); }
    public String getContent() { return (String) fields.get("content"); }
    public Date getSentDate() { return MashupMessageUtil.date(fields, "sentDate"); }
    public Date getReceivedDate() { return MashupMessageUtil.date(fields, "receivedDate"); }
    public String getReserved() { return (String) fields.get("reserved"); }

    /** Removes this mail from one of my boxes; the other member's box keeps it. */
    public void removeGameMail(HSPGameMailBoxType box, final HSPRemoveGameMailCB cb) {
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("mailNo", getMailNo());
        req.put("box", box);
        MashupMessageUtil.call("removeGameMail", req, (ans, result) -> cb.onGameMailRemove(result));
    }

    /** Changes the content of a mail I sent; this object takes the new content once the server has it. */
    public void modifyGameMail(final int contentType, final String content, final HSPModifyGameMailCB cb) {
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("mailNo", getMailNo());
        req.put("contentType", contentType);
        req.put("content", content);
        MashupMessageUtil.call("modifyGameMail", req, (ans, result) -> {
            if (result.isSuccess()) {
                fields.put("contentType", contentType);
                fields.put("content", content);
            }
            cb.onGameMailModify(result);
        });
    }

    @Override
    public String toString() {
        return "HSPGameMail " + fields;
    }
}
