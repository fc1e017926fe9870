// Stand-in for the Baidu map SDK v2 (not served): a search result the app never asks for; it only
// appears in MKSearchListener.
package com.baidu.mapapi.search;

public class MKAddrInfo {
}
