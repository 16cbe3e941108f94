/*
 * Contract for filling the Bundle that a React component receives as its initial props.
 */
package com.altavio.react.helper;

import android.os.Bundle;

public interface IReactBundle {

    void componentProps(Bundle bundle);

}
