/*
 * Builds a new paging data source on each create call and posts it to a LiveData, so observers can
 * reach the latest source.
 */
package ir.dalrario.kotlin.basic.core

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

abstract class BaseDataFactory <T : BaseDataSource<C>, C> : DataSource.Factory<Int, C> () {
    val dataSourceLiveData = MutableLiveData<T>()

    private lateinit var dataSource : T

    override fun create(): DataSource<Int, C> {
        dataSource = createDataSource()
        // postValue is used because create may run off the main thread.
        dataSourceLiveData.postValue(dataSource)

        return dataSource
    }

    abstract fun createDataSource () : T
}
