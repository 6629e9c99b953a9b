/*
 * A remote range source whose dependencies, from the API repository to the loading flows, are
 * lateinit fields assigned after construction.
 */
package sources

import api.AnalyticsFactory
import api.ApiRepository
import cards.AccountRangeStore
import flows.MutableFlowState
import flows.ReadOnlyFlowState
import metadata.RangeSource
import network.RequestExecutor
import network.RequestOptions

class RemoteRangeSource(val kind: Int) : RangeSource {
    /**
     * Reading any of these fields before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var repository: ApiRepository
    lateinit var requestOptions: RequestOptions
    lateinit var store: AccountRangeStore
    lateinit var requestExecutor: RequestExecutor
    lateinit var analyticsFactory: AnalyticsFactory
    lateinit var loadingFlow: MutableFlowState
    lateinit var loading: ReadOnlyFlowState
}
