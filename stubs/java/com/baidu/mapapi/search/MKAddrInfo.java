// Stand-in for the Baidu map SDK's MKAddrInfo (the SDK is not served): only a type in MKSearchListener's
// callbacks; this stand-in never answers with one.
package com.baidu.mapapi.search;

public class MKAddrInfo {
}
