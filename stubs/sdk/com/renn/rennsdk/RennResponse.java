// Stand-in for the Renren SDK: the answer to a request.
package com.renn.rennsdk;

public class RennResponse {
}
