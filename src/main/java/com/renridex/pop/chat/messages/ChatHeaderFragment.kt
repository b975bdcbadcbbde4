/*
 * Shows the header of one chat room and connects its header view to a host that handles the
 * header's actions. newInstance stores the room uid in the arguments. onCreate reads that uid,
 * builds a ChatViewModel through a factory, and resolves the host. onViewCreated then registers
 * that host as the header view's listener. The host must therefore be set in onCreate, before the
 * view exists. When there is no activity or no room uid, the host stays null and the header gets
 * no listener.
 */
package com.renridex.pop.chat.messages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.renridex.pop.R
import com.renridex.pop.capture.model.ChatViewModel
import com.renridex.pop.capture.model.ChatViewModelFactory
import com.renridex.pop.chat.view.custom.ChatHeaderView
import com.renridex.pop.home.contract.ChatHeaderHost
import com.renridex.pop.view.base.BaseFragment

/**
 * Header for a single chat room.
 */
class ChatHeaderFragment : BaseFragment() {

    lateinit var viewModel: ChatViewModel

    private var host: ChatHeaderHost? = null

    companion object {

        /**
         * The same key is used to write the room uid in newInstance and to read it in onCreate, so
         * both must stay in sync.
         */
        private var ROOM_ID_KEY = "extraRoomIdKey"

        @JvmStatic
        fun newInstance(roomUid: String): ChatHeaderFragment {
            val fragment = ChatHeaderFragment()
            val args = Bundle()
            args.putString(ROOM_ID_KEY, roomUid)
            fragment.arguments = args
            return fragment
        }
    }

    fun hasToolbar(): Boolean {
        return false
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context = this.activity
        context?.let {
            //Build view model
            this.arguments?.getString(ROOM_ID_KEY)?.let { roomUid ->
                val viewModelFactory =
                    ChatViewModelFactory(roomUid, context.application)
                // Using this fragment as the ViewModelProvider owner scopes the view model to this
                // fragment, so it survives configuration changes. The factory passes the room uid
                // to it.
                viewModel =
                    ViewModelProvider(this, viewModelFactory).get(ChatViewModel::class.java)

                // The host is the parent fragment, otherwise the activity
                host = parentFragment as? ChatHeaderHost
                // A parent fragment that implements ChatHeaderHost takes priority; the activity is
                // checked only when it does not.
                if (host == null) host = context as? ChatHeaderHost
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chat_header, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initHeader()
    }

    private fun initHeader() {
        bindHeaderView()
    }

    private fun bindHeaderView() {
        host?.let {
            // requireView is safe here because this runs only from onViewCreated. Without a host,
            // the header view keeps no listener.
            requireView().findViewById<ChatHeaderView>(R.id.header_view)
                .setChatHeaderListener(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
