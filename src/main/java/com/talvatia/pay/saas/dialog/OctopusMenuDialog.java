/*
 * Title-only dialog whose TitleDialog base shows the octopus string.
 */
package com.talvatia.pay.saas.dialog;

import com.talvatia.pay.saas.R;

/** 八达通 (Octopus card) menu. */
public class OctopusMenuDialog extends TitleDialog {

    public OctopusMenuDialog() {
        super(R.string.octopus);
    }
}
