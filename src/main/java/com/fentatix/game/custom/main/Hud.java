/*
 * Drives the game's heads-up display overlay. The constructor looks up the balance, ammo, health,
 * armour, weapon icon, wanted stars and battle pass views. It routes taps on the weapon icon and
 * battle pass banner to the NvEventQueueActivity instance. It then leaves the layout hidden until
 * show is called. The money, ammo, health and armour setters cache the last value and return early
 * when it is unchanged, so repeated identical calls don't restart text animations or reset
 * progress bars.
 */
package com.fentatix.game.custom.main;

import android.app.Activity;
import android.content.res.Resources;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fentatix.game.R;
import com.fentatix.game.custom.text.EvaporateTextView;
import com.fentatix.game.custom.util.Utils;
import com.nvidia.devtech.NvEventQueueActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Formatter;

public class Hud {
    private final ConstraintLayout mInputLayout;
    private final ConstraintLayout mStars;
    private final EvaporateTextView mMoney;
    private final EvaporateTextView mAmmo;
    private final ProgressBar mHpProgress;
    private final ProgressBar mArmourProgress;
    private final ImageView mWeapon;
    private final LinearLayout mBattlePass;
    private final TextView textViewBattlePass;
    /**
     * Cached values start at 0, so a first call passing 0 is skipped and the view keeps whatever
     * its layout shows.
     */
    private long mCurrentMoney = 0;
    private int mCurrentHp = 0;
    private int mCurrentArmour = 0;
    private int mCurrentSatiety = 0;
    private int mCurrentAmmo1 = 0;
    private int mCurrentAmmo2 = 0;

    /**
     * Filled from the star container's children in layout order; SetWantedLevel fills them from
     * index 0 upward.
     */
    private final ArrayList<ImageView> mWanted;

    public Hud(Activity activity) {
        mInputLayout = activity.findViewById(R.id.hud_main);
        mStars = activity.findViewById(R.id.hud_stars);
        mMoney = activity.findViewById(R.id.hud_balance);
        mMoney.setAnimationListener(hTextView -> {

        });
        mAmmo = activity.findViewById(R.id.hud_ammo);
        mAmmo.setAnimationListener(hTextView -> {
        });
        mHpProgress = activity.findViewById(R.id.hud_health_pb);
        mArmourProgress = activity.findViewById(R.id.hud_armour_pb);
        mWeapon = activity.findViewById(R.id.hud_fist_icon);
        mWeapon.setOnClickListener(view -> {
            NvEventQueueActivity.getInstance().switchWeapon();
        });
        mBattlePass = activity.findViewById(R.id.linearBattlePass);
        mBattlePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner is hidden before the "/bpass" command is sent, so each tap sends it
                // once until SetBattlePass shows the banner again.
                mBattlePass.setVisibility(View.GONE);
                NvEventQueueActivity.getInstance().sendClick("/bpass");
            }
        });
        textViewBattlePass = activity.findViewById(R.id.textViewBattlePass);
        mWanted = new ArrayList<>();
        for (int i = 0; i < mStars.getChildCount(); i++) {
            mWanted.add((ImageView) mStars.getChildAt(i));
        }
        // Starts hidden without animation; show reveals it.
        Utils.HideLayout(mInputLayout, false);
    }

    public void show(boolean isAnimation) {
        Utils.ShowLayout(mInputLayout, isAnimation);
    }

    public void SetMoney(long money) {
        String pattern = "###,###,### ₽";
        if (mCurrentMoney == money) {
            return;
        }
        // Values above 999,999,999 switch to the pattern with a fourth digit group. In an English
        // locale, 1234567 renders as "1,234,567 ₽".
        if (money > 999999999) {
            pattern = "###,###,###,### ₽";
        }
        mMoney.animateText(new Formatter().format("%s", new DecimalFormat(pattern).format(money)).toString());
        mCurrentMoney = money;
    }

    public void SetAmmo1(int ammo) {
        if (ammo == mCurrentAmmo1) {
            return;
        }
        mCurrentAmmo1 = ammo;
        // Both ammo setters render the shared text view from both cached counts. For 30 and 90
        // this shows "30 / 90", with " / 90" in white at half alpha (#80).
        mAmmo.animateText(Html.fromHtml(new Formatter().format("%s<font color='#80FFFFFF'> / %s</font>", mCurrentAmmo1, mCurrentAmmo2).toString()));
    }

    public void SetAmmo2(int ammo) {
        if (ammo == mCurrentAmmo2) {
            return;
        }
        mCurrentAmmo2 = ammo;
        mAmmo.animateText(Html.fromHtml(new Formatter().format("%s<font color='#80FFFFFF'> / %s</font>", mCurrentAmmo1, mCurrentAmmo2).toString()));
    }

    public void SetBattlePass(int value) {
        // Zero hides the banner and any other value shows it; the number text is updated in both
        // cases.
        if (value == 0) {
            mBattlePass.setVisibility(View.GONE);
        } else {
            mBattlePass.setVisibility(View.VISIBLE);
        }
        textViewBattlePass.setText("" + value);
    }

    public void SetHP(int hp) {
        if (hp == mCurrentHp) {
            return;
        }
        // Values over 100 are clamped and the clamped value is cached; negative values pass
        // through unchanged.
        if (hp > 100) {
            hp = 100;
        }
        mHpProgress.setProgress(hp);
        mCurrentHp = hp;
    }

    public void SetArmour(int armour) {
        if (armour == mCurrentArmour) {
            return;
        }
        if (armour > 100) {
            armour = 100;
        }
        mArmourProgress.setProgress(armour);
        mCurrentArmour = armour;
    }

    public void SetWantedLevel(int level) {
        // Every star is first reset to empty so that lowering the level clears stars filled
        // earlier. Then the first level stars are filled, with level capped at 5 and nothing
        // filled for zero or less.
        for (int i = 0; i < mWanted.size(); i++) {
            mWanted.get(i).setImageResource(R.drawable.ic_star);
        }
        if (level > 5) {
            level = 5;
        }
        for (int i = 0; i < level; i++) {
            mWanted.get(i).setImageResource(R.drawable.ic_filled_star);
        }
    }

    public void UpdateHudIcon(int id) {
        int visibility = View.VISIBLE;
        // Id 0 hides the ammo counter. The icon is looked up by name, for example id 24 resolves
        // the drawable "ic_gun_24"; getIdentifier returns 0 when no such drawable exists.
        if (id == 0) {
            visibility = View.GONE;
        }
        mAmmo.setVisibility(visibility);
        Resources res = NvEventQueueActivity.getInstance().getResources();
        String iconName = new Formatter().format("ic_gun_%d", id).toString();
        String packageName = NvEventQueueActivity.getInstance().getPackageName();
        mWeapon.setImageResource(res.getIdentifier(iconName, "drawable", packageName));
    }

    public ConstraintLayout getInputLayout() {
        return mInputLayout;
    }
}
