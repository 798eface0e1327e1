/*
 * Builds the fixed list of interests, with titles read from string resources in the given
 * context's language.
 */
package com.example.hmo.bns.presentation.interest;

import android.content.Context;

import com.example.hmo.bns.R;

import java.util.Arrays;
import java.util.List;

public class InterestUtils {

    /**
     * The interests the reader picks from: 0 local news, 1 breaking news, 2 topics.
     */
    public static List<Interest> getInterests(Context context) {
        // Arrays.asList gives a fixed-size list, so add or remove throws
        // UnsupportedOperationException; each id equals its position in the list.
        return Arrays.asList(
                new Interest(0, context.getString(R.string.interest_local), R.drawable.ic_interest_local),
                new Interest(1, context.getString(R.string.interest_breaking), R.drawable.ic_interest_breaking),
                new Interest(2, context.getString(R.string.interest_topics), R.drawable.ic_interest_topics));
    }
}
