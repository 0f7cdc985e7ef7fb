package com.bravivio.shangyuan.fragment.user;

import androidx.fragment.app.Fragment;

/**
 * 推广页。它的底部按钮总是打开邀请好友的网页并退回之前的按钮，所以这一页从不显示，没有内容。
 */
public class MainShopFragment extends Fragment {
}
