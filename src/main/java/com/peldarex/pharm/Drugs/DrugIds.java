package com.peldarex.pharm.Drugs;

import android.content.Context;

import com.peldarex.pharm.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The drug ids the API knows the drugs by, in the order of the list that ships with the app
 * (res/values/drugs.xml). Parallel to DrugNames.drugs.
 */
public class DrugIds {

    public static List<String> Ids = new ArrayList<>();

    protected Context context;

    public DrugIds(Context context) {
        this.context = context;
    }

    public void init() {
        Ids = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.drug_ids)));
    }
}
