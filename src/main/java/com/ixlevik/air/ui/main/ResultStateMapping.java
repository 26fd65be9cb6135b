/*
 * Fills five int arrays once, when the class loads, each as long as CustomResult.Status has
 * constants. In every array, SUCCESS, ERROR and LOADING get the numbers 1, 2 and 3. The arrays are
 * indexed by ordinal, so array[status.ordinal()] gives a fixed number for a status. All five hold
 * the same contents, so any one of them gives the same answer.
 */
package com.ixlevik.air.ui.main;

import com.ixlevik.air.data.remote.api.CustomResult;

// Switch tables mapping CustomResult.Status to case labels, one per result callback.
public final class ResultStateMapping {
    /**
     * Sized from values().length, so any Status constant that is not assigned below keeps the
     * default value 0.
     */
    public static final int[] $SwitchMap$com$uhoo$air$domain$common$CustomResult$Status = new int[CustomResult.Status.values().length];
    public static final int[] $SwitchMap$com$uhoo$air$domain$common$CustomResult$Status$;
    public static final int[] $SwitchMap$com$uhoo$air$domain$common$CustomResult$Status$$;
    public static final int[] $SwitchMap$com$uhoo$air$domain$common$CustomResult$Status$$$;
    public static final int[] $SwitchMap$com$uhoo$air$domain$common$CustomResult$Status$$$$;

    static {
        // Slots are chosen by ordinal(), so reordering the enum changes which slot holds each
        // number but not the number itself. If LOADING had ordinal 0, slot 0 would hold 3.
        CustomResult.Status success = CustomResult.Status.SUCCESS;
        $SwitchMap$com$uhoo$air$domain$common$CustomResult$Status[success.ordinal()] = 1;
        CustomResult.Status error = CustomResult.Status.ERROR;
        $SwitchMap$com$uhoo$air$domain$common$CustomResult$Status[error.ordinal()] = 2;
        CustomResult.Status loading = CustomResult.Status.LOADING;
        $SwitchMap$com$uhoo$air$domain$common$CustomResult$Status[loading.ordinal()] = 3;
        // The other four fields are blank finals, so each one is allocated here in the static
        // block, once, before any code can read it.
        $SwitchMap$com$uhoo$air$domain$common$CustomResult$Status$ = new int[CustomResult.Status.values().length];
        $SwitchMap$com$uhoo$air$domain$common$CustomResult$Status$[success.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$domain$common$CustomResult$Status$[error.ordinal()] = 2;
        $SwitchMap$com$uhoo$air$domain$common$CustomResult$Status$[loading.ordinal()] = 3;
        $SwitchMap$com$uhoo$air$domain$common$CustomResult$Status$$ = new int[CustomResult.Status.values().length];
        $SwitchMap$com$uhoo$air$domain$common$CustomResult$Status$$[success.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$domain$common$CustomResult$Status$$[error.ordinal()] = 2;
        $SwitchMap$com$uhoo$air$domain$common$CustomResult$Status$$[loading.ordinal()] = 3;
        $SwitchMap$com$uhoo$air$domain$common$CustomResult$Status$$$ = new int[CustomResult.Status.values().length];
        $SwitchMap$com$uhoo$air$domain$common$CustomResult$Status$$$[success.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$domain$common$CustomResult$Status$$$[error.ordinal()] = 2;
        $SwitchMap$com$uhoo$air$domain$common$CustomResult$Status$$$[loading.ordinal()] = 3;
        $SwitchMap$com$uhoo$air$domain$common$CustomResult$Status$$$$ = new int[CustomResult.Status.values().length];
        $SwitchMap$com$uhoo$air$domain$common$CustomResult$Status$$$$[success.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$domain$common$CustomResult$Status$$$$[error.ordinal()] = 2;
        $SwitchMap$com$uhoo$air$domain$common$CustomResult$Status$$$$[loading.ordinal()] = 3;
    }
}
