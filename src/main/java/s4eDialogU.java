/*
 * Shows a modal dialog that describes a paid weekly subscription, in English or Russian, with a
 * caller-supplied price inserted into the text. The one public method posts its work to a Handler,
 * and the dialog is assembled and shown from that posted runnable. It takes the icon and label
 * from the app's package info, and if that lookup fails the dialog still appears without them. The
 * body text is built by joining an opening HTML fragment, the price, and a matching closing
 * fragment. All of these fragments are static constants at the bottom of the class.
 */
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.ideaworks3d.marmalade.LoaderActivity;

class s4eDialogU
{
	/**
	 * Returns at once and the dialog appears later, once the posted runnable runs. isXla selects
	 * the wording for a subscription that does not renew, and isRus selects Russian over English.
	 * The price string is placed into the HTML exactly as given.
	 */
	public void s4eDialogUShow( String s4eDialogUPrice , boolean isRus , boolean isXla)
	{
		// The builder is final because the anonymous runnables capture it. Its light Material
		// alert theme is why the text colour is set to black further down.
		final AlertDialog.Builder adb = new AlertDialog.Builder(LoaderActivity.m_Activity, android.R.style.Theme_Material_Light_Dialog_Alert);
		// A Handler made with no arguments binds to the calling thread's Looper. The caller must
		// therefore be on a thread that has one, such as the UI thread, or this constructor
		// throws.
		final Handler mHandler = new Handler();
		// The dialog itself is built on the thread that created mHandler
		new Thread(new Runnable() {					
			public void run() 
			{
				mHandler.post( new Runnable() {	
					public void run() {
						// Both values start as null, so a failed lookup simply skips the setIcon
						// and setTitle calls below.
						CharSequence dlgAlertAppName = null;
						 Drawable dlgAlertAppIcon = null;
						 
						 try 
						 {
							 PackageManager pm =  LoaderActivity.m_Activity.getPackageManager();
				             PackageInfo pi = pm.getPackageInfo(LoaderActivity.m_Activity.getApplicationContext().getPackageName(), 0);
				         
				             dlgAlertAppIcon  = pi.applicationInfo.loadIcon(pm);
				             dlgAlertAppName = pi.applicationInfo.loadLabel(pm);
						 	}
						 catch (Throwable t) 
						 {
				             t.printStackTrace();
				         }
		 
						 if(dlgAlertAppIcon != null)
							 adb.setIcon(dlgAlertAppIcon);
						 if(dlgAlertAppName!= null)
							 adb.setTitle(dlgAlertAppName);
						 // Together with setCanceledOnTouchOutside below, this lets the back key
						 // or a tap outside the dialog close it.
						 adb.setCancelable(true);
					 
						 adb.setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialogInterface) {
							}	
						 });	 
						 final AlertDialog dialog = adb.create();
					
					dialog.setCanceledOnTouchOutside(true);
					// A plain TextView replaces the usual message area. LinkMovementMethod makes
					// the anchor tags in the HTML tappable.
					TextView tv = new TextView(LoaderActivity.m_Activity);
					tv.setMovementMethod(LinkMovementMethod.getInstance());		
					// Example: with isXla false, isRus false and a price of "$0.99", the text is
					// str1_en + "$0.99" + str2_en. It renders as a paragraph ending "Weekly
					// subscription is $0.99.", followed by the cancellation paragraphs.
					if(isXla)
					{
						if(isRus)
							tv.setText(Html.fromHtml(str1x_ru + s4eDialogUPrice + str2x_ru , Html.FROM_HTML_MODE_LEGACY));
						else
							tv.setText(Html.fromHtml(str1x_en + s4eDialogUPrice + str2x_en , Html.FROM_HTML_MODE_LEGACY));
					}
					else
					{
						if(isRus)
							tv.setText(Html.fromHtml(str1_ru + s4eDialogUPrice + str2_ru, Html.FROM_HTML_MODE_LEGACY));
						else
							tv.setText(Html.fromHtml(str1_en + s4eDialogUPrice + str2_en, Html.FROM_HTML_MODE_LEGACY));
					}
					
					// The padding values are raw pixels, not density-independent units.
					tv.setPadding(20, 20, 20, 20);
					tv.setTextColor(Color.BLACK);
					dialog.setView(tv);
					dialog.show();	
					}
				});
				
			}
		}).start();
	} 
	/**
	 * Each opening fragment ends inside an open paragraph, right where the price goes. Its closing
	 * partner starts with ".</p>" to finish that sentence, so an opening and closing pair must
	 * always be used together.
	 */
	static final String str1_en = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"+
			"</head><body><p><font color=\"#FFD33B\"><b>The Crusade</b></font> is a paid auto-renewable subscription that allows you to get endless energy, "+
			"free auto play mode and shield against capturing provinces.</p>"+
			"<p>Weekly subscription is ";
	static final String str1_ru = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"+
			"</head><body><p><font color=\"#FFD33B\"><b>Крестовый поход</b></font> – это платная подписка с автоматическим продлением. "+
			"Она позволяет получить бесконечную энергию, бесплатный автобой и защиту от нападений на провинции.</p>"+
			"<p>Подписка на неделю стоит ";
	
	/**
	 * This variant drops the auto-renewable wording. It pairs with str2x_en, which says the
	 * subscription does not renew.
	 */
	static final String str1x_en = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"+
			"</head><body><p><font color=\"#FFD33B\"><b>The Crusade</b></font> is a paid subscription that allows you to get endless energy, "+
			"free auto play mode and shield against capturing provinces.</p>"+
			"<p>Weekly subscription is ";
	static final String str1x_ru = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"+
			"</head><body><p><font color=\"#FFD33B\"><b>Крестовый поход</b></font> – это платная подписка. "+
			"Она позволяет получить бесконечную энергию, бесплатный автобой и защиту от нападений на провинции.</p>"+
			"<p>Подписка на неделю стоит ";
	
	/**
	 * This holds the cancellation and uninstall notes shown for renewing subscriptions. Its link
	 * becomes clickable through the movement method set on the TextView.
	 */
	static final String str2_en =".</p>"+
	  	"<p>Subscription cancellation<br>You may cancel the subscription at any time. You can view the subscriptions and cancel them from the My Apps screen in the Play Store app or from the app's product details page in the Play Store app. For more information please visit the link <a href=\"https://support.google.com/googleplay/answer/7018481?hl=ru\">https://support.google.com/googleplay/answer/7018481?hl=ru</a>"+
	
	"<p>If you cancel subscription during a billing cycle, Google Play doesn’t offer a refund; instead it allows you to enjoy its benefits until the end of the current billing cycle. The cancellation comes into effect after the current billing period has passed.</p>"+
	
	"<p>App uninstallation<br>If you decide to uninstall the app after purchasing a subscription, the Play Store app will remind you that you have an active subscription. If you still decide to uninstall the app, the subscription remains active and recurring billing continues. You can return to cancel associated subscriptions at any time in the My apps screen of the Play store app. If you choose to cancel the uninstallation, the app and subscriptions remain as they were.</p>"+		
		"</body></html>";
	
	static final String str2_ru=".</p>"+
	  	"<p>Отмена подписки<br>Подписку можно отменить в любой момент. Просмотреть и отменить подписку можно на экране «Мои приложения» в приложении Play Store или на странице с описанием приложения в Play Store. Больше информации вы найдете по ссылке: <a href=\"https://support.google.com/googleplay/answer/7018481?hl=ru\">https://support.google.com/googleplay/answer/7018481?hl=ru</a>"+
	
	"<p>Если вы отмените подписку во время уже оплаченного периода, Google Play не возвратит оплату, однако вы сможете пользоваться преимуществами подписки до окончания текущего оплаченного периода. Подписка будет отменена по завершении текущего оплаченного периода.</p>"+
	
	"<p>Удаление приложения<br>Если Вы решите удалить приложение во время оплаченного периода, вы получите от приложения Play Store предупреждение о наличии активной подписки. Если вы все же решите удалить приложение, подписка останется активной, и списание оплаты продолжится. Вы сможете отменить все имеющиеся подписки в любой момент с экрана «Мои приложения» в приложении Play Store. Если вы решите отменить удаление приложения, оно сохранится без изменений вместе с имеющимися подписками.</p>"+
		"</body></html>";
	
	/**
	 * This replaces the cancellation notes with a single paragraph saying the subscription must be
	 * bought again after it expires.
	 */
	static final String str2x_en =".</p>"+
		  	"<p>The subscription does not automatically renew. After it expires, you need to reissue it.</body></html>";
		
	static final String str2x_ru =".</p>"+
		  	"<p>Подписка не продляется автоматически. После ее истечения вам нужно оформить ее заново.</body></html>";
}
