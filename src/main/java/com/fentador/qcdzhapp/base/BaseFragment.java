package com.fentador.qcdzhapp.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base for the tabs: inflates setViewId(). Subclasses bind their views in onCreateView after
 * super returns, so initView and initData run afterwards, in onViewCreated.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract int setViewId();

    protected void initView(Bundle savedInstanceState) {

    }

    protected void initData() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(setViewId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(savedInstanceState);
        initData();
    }
}
