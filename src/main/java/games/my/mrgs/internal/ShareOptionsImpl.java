/*
 * Share request options (title, subject, text, file list and email recipients) built with
 * BuilderImpl and passed between Android components as a Parcelable. build() turns unset lists
 * into empty ones, and the constructor copies both lists. Getters hand out fresh copies, so
 * neither the builder nor callers can change a built instance's lists.
 */
package games.my.mrgs.internal;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSShareOptions;

import java.util.ArrayList;
import java.util.List;

public final class ShareOptionsImpl extends MRGSShareOptions
{
	private final String title;
	private final String subject;
	private final String text;
	private final List<String> files;
	private final List<String> emailRecipients;


	ShareOptionsImpl(BuilderImpl source)
	{
		this.title = source.title;
		this.subject = source.subject;
		this.text = source.text;
		// Requires non-null lists, which build() ensures; calling this with an unset list would
		// throw NullPointerException.
		this.files = new ArrayList<>(source.files);
		this.emailRecipients = new ArrayList<>(source.emailRecipients);
	}

	@NonNull
	@Override
	public String getTitle()
	{
		return title;
	}

	@NonNull
	@Override
	public String getSubject()
	{
		return subject;
	}

	@NonNull
	@Override
	public String getText()
	{
		return text;
	}

	@NonNull
	@Override
	public List<String> getFiles()
	{
		// A new list on each call; changing it does not affect this object.
		return new ArrayList<>(files);
	}

	@NonNull
	@Override
	public List<String> getEmailRecipients()
	{
		return new ArrayList<>(emailRecipients);
	}

	@NonNull
	@Override
	public String toString()
	{
		return "MRGSShareOptions{" +
				"title='" + title + '\'' +
				", subject='" + subject + '\'' +
				", text='" + text + '\'' +
				", files=" + files +
				", emailRecipients=" + emailRecipients +
				'}';
	}

	public static final class BuilderImpl implements Builder
	{
		private String title;
		private String subject;
		private String text;
		private List<String> files;
		private List<String> emailRecipients;

		@NonNull
		@Override
		public Builder setTitle(@Nullable String title)
		{
			this.title = title;
			return this;
		}

		@NonNull
		@Override
		public Builder setSubject(@Nullable String subject)
		{
			this.subject = subject;
			return this;
		}

		@NonNull
		@Override
		public Builder setText(@Nullable String text)
		{
			this.text = text;
			return this;
		}

		@NonNull
		@Override
		public Builder setFiles(@Nullable List<String> files)
		{
			// The list is held by reference until build(), when the constructor copies it, so
			// edits to the caller's list made before build() still show.
			this.files = files;
			return this;
		}

		@NonNull
		@Override
		public Builder setEmailRecipients(@Nullable List<String> recipients)
		{
			this.emailRecipients = recipients;
			return this;
		}

		@NonNull
		@Override
		public MRGSShareOptions build()
		{
			// A null or never-set list becomes empty here, so the constructor's copies never see
			// null; title, subject and text pass through even when null.
			if (files == null)
				files = new ArrayList<>();
			if (emailRecipients == null)
				emailRecipients = new ArrayList<>();
			return new ShareOptionsImpl(this);
		}
	}

	public static final Parcelable.Creator<ShareOptionsImpl> CREATOR = new Creator<ShareOptionsImpl>()
	{
		@Override
		public ShareOptionsImpl createFromParcel(Parcel in)
		{
			return new ShareOptionsImpl(in);
		}

		@Override
		public ShareOptionsImpl[] newArray(int size)
		{
			return new ShareOptionsImpl[size];
		}
	};

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; reordering either side
	 * swaps values between fields.
	 */
	private ShareOptionsImpl(Parcel in)
	{
		this.title = in.readString();
		this.subject = in.readString();
		this.text = in.readString();
		this.files = in.createStringArrayList();
		this.emailRecipients = in.createStringArrayList();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.title);
		dest.writeString(this.subject);
		dest.writeString(this.text);
		dest.writeStringList(this.files);
		dest.writeStringList(this.emailRecipients);
	}

	@Override
	public int describeContents()
	{
		// No file descriptors or other special objects are written.
		return 0;
	}
}
