// Stand-in for the Umeng update SDK (com.umeng.update); an opaque update description.
package com.umeng.update;

public class UpdateResponse {
}
