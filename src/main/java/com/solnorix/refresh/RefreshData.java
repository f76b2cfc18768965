package com.solnorix.refresh;

/**
 * 刷新数据。服务器下发、需在后台不可见的网页中加载的链接不在此获取：没有哪项功能需要它，
 * 所以RefreshManager.getRefreshData不产生刷新数据。
 */
public class RefreshData {
}
