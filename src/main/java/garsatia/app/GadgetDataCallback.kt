/*
 * DataCallback with its service type fixed to Gadget, so received data arrives paired with its
 * Gadget.
 */
package garsatia.app

interface GadgetDataCallback : DataCallback<Gadget>
