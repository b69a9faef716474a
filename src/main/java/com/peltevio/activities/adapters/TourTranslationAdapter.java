/*
 * Declares an empty adapter class with no members or behaviour.
 */
package com.peltevio.activities.adapters;

public class TourTranslationAdapter
{
}
