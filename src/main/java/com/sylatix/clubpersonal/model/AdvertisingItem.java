/*
 * Adds nothing to DataItem; it only gives the inherited fields a type of their own.
 */
package com.sylatix.clubpersonal.model;

public class AdvertisingItem extends DataItem {

}
