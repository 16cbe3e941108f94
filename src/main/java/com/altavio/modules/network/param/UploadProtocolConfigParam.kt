/*
 * Holds one agreement_accepted flag, which is true unless set otherwise.
 */
package com.altavio.modules.network.param

class UploadProtocolConfigParam{
    var agreement_accepted = true
}
