// Stand-in for RssConverter's RssFeed: the items of a parsed RSS feed.
package me.toptas.rssconverter;

import java.util.List;

public class RssFeed {
    private List<RssItem> items;

    public List<RssItem> getItems() {
        return items;
    }

    public void setItems(List<RssItem> items) {
        this.items = items;
    }
}
