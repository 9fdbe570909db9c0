// Stand-in for the Baidu map SDK's MKBusLineResult (the SDK is not served): only a type in MKSearchListener's
// callbacks; this stand-in never answers with one.
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
