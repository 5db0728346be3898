/*
 * Shows a full-screen information page with the app name and its installed version, read from the
 * package manager at composition time. A back button at the bottom calls the caller-supplied
 * onBack, so navigation stays with the caller.
 */
package com.galririx.colortris.game

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowCircleLeft
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun InfoScreen(onBack: () -> Unit) {
    // The version is the manifest's versionName.
    val context = LocalContext.current
    // Flags 0 request only the basic package record, which is enough for versionName.
    val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
    Box(
        modifier = Modifier.fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFF1A1A2E),
                Color(0xFF16213E), Color(0xFF0F3460)))),
        contentAlignment = Alignment.Center
    )
    {
        // A fraction of 0.7 sizes this box to 70% of each dimension, so a 1080×2400 px screen
        // gives a 756×1680 px card.
        Box(modifier = Modifier
            .fillMaxSize(0.7f)
            .align(Alignment.Center))
        {
            Card(modifier = Modifier.fillMaxSize(), colors = CardDefaults.cardColors(containerColor = Color.DarkGray))
            {
                Text("ColorTris", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(16.dp))
                // Only horizontal padding is used so the version lines up under the title's 16dp
                // inset and sits directly below it.
                Text("Versión $version", color = Color.White, modifier = Modifier.padding(horizontal = 16.dp))
            }
        }
        // The box takes 10% of width and height and is pinned to the bottom centre, so it sits
        // below the centred card.
        Box(modifier = Modifier
            .fillMaxSize(.10f)
            .align(Alignment.BottomCenter))
        {
            IconButton(onClick = onBack) {
                Icon(
                    imageVector = Icons.Filled.ArrowCircleLeft,
                    contentDescription = "Volver",
                    tint = Color.Yellow
                )
            }
        }
    }
}
