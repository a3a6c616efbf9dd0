/*
 * Stand-in for the platform's declaration of Bundle as a parcelable, which aidl needs to compile
 * the billing interface.
 */
package android.os;

parcelable Bundle;
