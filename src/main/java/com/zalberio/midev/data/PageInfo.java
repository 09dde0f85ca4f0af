package com.zalberio.midev.data;

/**
 * One page of a result: a 1-based page number and the page length.
 */
public class PageInfo {
    private final int m_pageNumber;
    private final int m_pageLength;

    public PageInfo(int pageNumber, int pageLength) {
        m_pageNumber = pageNumber;
        m_pageLength = pageLength;
    }

    public int getPageNumber() {
        return m_pageNumber;
    }

    public int getPageLength() {
        return m_pageLength;
    }

    /**
     * The number of rows before the page.
     */
    public long getOffset() {
        return (long) (m_pageNumber - 1) * m_pageLength;
    }
}
