/*
 * Provides a first-in first-out queue shared between a producer calling addDataNotify and a reader
 * calling getData with a timeout. A reader that finds the synchronized list empty waits on a
 * one-shot latch that the next add releases, so it returns as soon as data arrives. Subclasses run
 * their per-item work on the single-thread executor.
 */
package jp.co.ixtevan.middle.bufferunit;

import app.settings.CloudReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/******************************************************************************/
/**
 * データバッファである。
 */
/******************************************************************************/
public class BaseBuffer<E>
{
	public ExecutorService m_executor = Executors.newSingleThreadExecutor();

	/*-------------------------------------------------------------------------*/
	/**
	 * コンストラクタ
	 */
	/*-------------------------------------------------------------------------*/
	public BaseBuffer()
	{
		m_arrayList = Collections.synchronizedList(new ArrayList<E>());
	}
	/*-------------------------------------------------------------------------*/
	/**
	 * データを追加する。
	 * <br>
	 * @param E 追加するデータ
	 */
	/*-------------------------------------------------------------------------*/
	public void addDataNotify(E element)
	{
		m_arrayList.add(element);
		// Only a reader waiting in getData has a latch; adding an item releases it early. The reader may drop it at
		// any time, so it is read once.
		CountDownLatch countDownLatch = m_countDownLatch;
		if(null == countDownLatch)		// データ取得待ちでない場合は終了する。
		{
			return;
		}
		// Counting down from 1 releases the waiting reader; a latch already at 0 is left alone.
		if(0 != countDownLatch.getCount())
		{
			countDownLatch.countDown();
		}
	}
	/*-------------------------------------------------------------------------*/
	/**
	 * リストのデータを全破棄する。
	 */
	/*-------------------------------------------------------------------------*/
	public void clearData()
	{
		m_arrayList.clear();
	}
	/*-------------------------------------------------------------------------*/
	/**
	 * リストのサイズを返却する
	 * <br>
	 * @return リストのサイズ
	 */
	/*-------------------------------------------------------------------------*/
	public int getBufferSize()
	{
		return m_arrayList.size();
	}
	/*-------------------------------------------------------------------------*/
	/**
	 * データを取得する。
	 * データの取得ができない場合には待ち時間まで待ち、
	 * 待ち時間以内で取得できた場合にはデータを返し、
	 * 取得できない場合にはnullを返す。
	 * <br>
	 * @param dwDelayTime 待ち時間（ミリ秒）
	 * @return E 取得したデータ
	 */
	/*-------------------------------------------------------------------------*/
	
	public E getData(long dwDelayTime)
	{
		// バッファが０の場合
		if((0 == getBufferSize())&&(0 < dwDelayTime))
		{
			// ラッチを生成
			m_countDownLatch = new CountDownLatch(1);
			// Only an empty list with a positive delay waits; a delay of 0 or less returns at
			// once. With a 100 ms delay and an item added after 30 ms, the item returns after
			// about 30 ms; if none arrives, null returns after 100 ms.
			try
			{
				// 遅延数だけ待つ
				m_countDownLatch.await(dwDelayTime, TimeUnit.MILLISECONDS);
				m_countDownLatch = null;
			}
			catch (InterruptedException e)
			{
				// After an interrupt the list is still read, giving null if it is empty.
				CloudReporter.reportException(e);
			}
		}
		if(null==m_arrayList)
		{
			return null;
		}
		if(0 == m_arrayList.size())
		{
			return null;
		}
		
		// Taking from the front returns elements in the order they were added.
		E ret = m_arrayList.get(0);	// 最初のデータを返す
		m_arrayList.remove(0);		//戻すデータを削除
		
		return ret;
	}
	/*-------------------------------------------------------------------------*/
	/**
	 * データを格納するリスト。
	 */
	/*-------------------------------------------------------------------------*/
	public List<E> m_arrayList = null;
	/*-------------------------------------------------------------------------*/
	/**
	 * 同期を取るための簡易同期センター
	 */
	/*-------------------------------------------------------------------------*/
	public CountDownLatch m_countDownLatch;

}
