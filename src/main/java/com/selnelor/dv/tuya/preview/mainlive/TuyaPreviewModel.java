/*
 * Model type with no members; the preview presenter creates one instance of it.
 */
package com.selnelor.dv.tuya.preview.mainlive;

public class TuyaPreviewModel {
}
