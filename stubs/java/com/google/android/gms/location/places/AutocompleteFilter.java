/* Stand-in for Play services' AutocompleteFilter (the Places stand-in's): the code passes none. */
package com.google.android.gms.location.places;

public class AutocompleteFilter {
}
