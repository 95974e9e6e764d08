package com.peldarex.pharm.Drugs;

import android.content.Context;

import com.peldarex.pharm.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The drug names, in the order of the list that ships with the app (res/values/drugs.xml).
 * Parallel to DrugIds.Ids.
 */
public class DrugNames {

    public static List<String> drugs = new ArrayList<>();

    protected Context context;

    public DrugNames(Context context) {
        this.context = context;
    }

    public void init() {
        drugs = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.drug_names)));
    }
}
