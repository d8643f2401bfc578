/*
 * Interface of three callbacks: a search with a style and a term, a finished download, and a
 * redraw of the list.
 */
package app.fm.core.station;

import com.peldevo.fm.station.StationsFilter;

public interface StationListListener {
    void Search(StationsFilter.SearchStyle style, String term);

    void DownloadFinished();

    void RefreshListGui();
}
