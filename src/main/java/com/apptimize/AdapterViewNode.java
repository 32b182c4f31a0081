package com.apptimize;

/** A tracked AdapterView: its items are re-indexed on refresh. */
interface AdapterViewNode extends ViewNode {

}
