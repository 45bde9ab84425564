/*
 * A TwHttpRequest that also holds the file inputs for a form post, taken from the constructor
 * argument.
 */
package com.eltator.mobile.net.http;

import java.util.ArrayList;
import java.util.List;

public class PostFormRequest extends TwHttpRequest{
    private List<PostFormBuilder.FileInput> files = new ArrayList<>();
    public PostFormRequest(ParamsBean paramsBean, List<PostFormBuilder.FileInput> files) {
        super(paramsBean);
        this.files = files;
    }

}
