/*
 * Filters the notice list as the user types in the mobile search box. Text change events from that
 * box call noticeSearch, which builds a full-text match on the title field and refreshes the list
 * control with it. Blank or null text refreshes the list with a null filter.
 */
package kd.drp.dma.formplugin.index;

import java.util.EventObject;

import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.MobileSearchTextChangeListener;
import kd.bos.list.MobileSearch;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.fulltext.QMatches;
import kd.drp.mdr.formplugin.MdrFormMobPlugin;
import kd.drp.mdr.mobile.MobileControlUtils;

/**
 * <p>重要通知搜索插件</p>
 */
public class DmaNoticeMobPlugin extends MdrFormMobPlugin implements MobileSearchTextChangeListener {

    public static final String NOTICE_SEARCH = "noticesearch";

    @Override
    public void registerListener(EventObject e) {
        // 搜索框添加搜索监听事件。
        MobileSearch noticeSearch = this.getControl(NOTICE_SEARCH);
        // Registers this plugin as the search box's text change listener, so typing reaches click.
        noticeSearch.addMobileSearchTextChangeListener(this);
    }

    @Override
    public void click(MobileSearchTextChangeEvent e) {
        String key = this.getKeyFromEvent(e);
        String searchText = e.getText();
        switch (key) {
            case NOTICE_SEARCH:
                noticeSearch(searchText);
                break;
            default:
                break;
        }
    }

    protected void noticeSearch(String searchText) {
        QFilter filter = null;
        // Whitespace-only text counts as empty, so the filter stays null.
        if (searchText != null && !searchText.trim().equals("")) {
            filter = QMatches.match(new String[]{searchText}, new String[]{"title"});
        }
        MobileControlUtils.BillListRefresh(this.getControl("billlistap"), new QFilter[]{filter});
    }

}
