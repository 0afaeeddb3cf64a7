package prefuse.data.tuple;

import prefuse.data.Tuple;

public class BatchTupleSet extends DefaultTupleSet
{

	/**
	 * Add a batch of tuples, firing a tuple event containing all added tuples.
	 * 
	 * @see prefuse.data.event.TupleSetListener#tupleSetChanged(prefuse.data.tuple.TupleSet,
	 *      prefuse.data.Tuple[], prefuse.data.Tuple[])
	 */
	public void addBatch(Tuple[] tuples)
	{
		for (int i = 0; i < tuples.length; i++)
		{
			m_tuples.add(tuples[i]);
		}
		// One event covers the whole batch, so listeners see every added tuple at once and none
		// removed.
		fireTupleEvent(tuples, EMPTY_ARRAY);
	}
}
