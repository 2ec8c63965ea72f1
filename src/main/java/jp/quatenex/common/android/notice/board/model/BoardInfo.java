package jp.quatenex.common.android.notice.board.model;

/** The board a NoticeBoardActivity shows: its page and its title, given as the intent's extras of these names. */
public class BoardInfo {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";

    public final String url;
    public final String title;

    public BoardInfo(String url, String title) {
        this.url = url;
        this.title = title;
    }
}
