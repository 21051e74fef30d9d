/*
 * A singly linked node pairing an object with an index, chained through next.
 */
package oc.pos.pad.addons.ksoap.serialization;

class FwdRef {
    Object obj;
    int index;
    FwdRef next;
}
