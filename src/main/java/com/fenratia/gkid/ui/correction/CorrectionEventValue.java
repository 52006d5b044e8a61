/*
 * Holds a string id plus integer correction and report ids.
 */
package com.fenratia.gkid.ui.correction;

public class CorrectionEventValue {

    private String id;
    private int correction_id;
    private int report_id;
}
